package com.obnetia.juer.model;

/** What the music service plays. */
public interface PlayableItem {
    String getTitle();

    String getArtist();
}
