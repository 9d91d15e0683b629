package com.obnetia.juer.model;

/** A hot search word. */
public class HotSearch {
    private String name;

    public String getName() {
        return name;
    }
}
