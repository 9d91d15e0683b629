package com.obnetia.juer.model;

/** One sound to play: a URL or a local path, with its title and artist. */
public class Radio implements PlayableItem {
    private final String url;
    private final String title;
    private final String artist;

    public Radio(String url, String title, String artist) {
        this.url = url;
        this.title = title;
        this.artist = artist;
    }

    public Radio(String url, String title) {
        this(url, title, "");
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getArtist() {
        return artist;
    }
}
