/*
 * Holds the list of video categories, which is null until assigned.
 */
package com.obnetia.juer.model;

import java.util.List;

/** The video categories. */
public class VideoList {
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
