/*
 * Holds search results as an artist-page URL and two DataInfo lists.
 */
package com.obnetia.juer.model;

import java.util.ArrayList;
import java.util.List;

/** Search results: the artist's page, songs and videos. */
public class SearchInfo {
    private String starringDetailUrl;
    /**
     * Both lists start empty rather than null, so a fresh SearchInfo can be iterated and printed
     * at once.
     */
    private List<DataInfo> musicList = new ArrayList<>();
    private List<DataInfo> videoList = new ArrayList<>();

    public String getStarringDetailUrl() {
        return starringDetailUrl;
    }

    public List<DataInfo> getMusicList() {
        return musicList;
    }

    public List<DataInfo> getVideoList() {
        return videoList;
    }

    /**
     * Shows only the list sizes, for example musicList=3, never the items.
     */
    @Override
    public String toString() {
        return "SearchInfo{starringDetailUrl=" + starringDetailUrl + ", musicList=" + musicList.size() + ", videoList="
                + videoList.size() + "}";
    }
}
