package com.obnetia.juer.model;

/** A category of videos or of FM songs. */
public class Category {
    private String name;
    private int categoryId;

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
