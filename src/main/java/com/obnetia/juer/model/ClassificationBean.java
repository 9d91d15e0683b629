/*
 * Serializable data holder for an interest category, so it can be put into an Intent or Bundle;
 * only name and choised can be changed.
 */
package com.obnetia.juer.model;

import java.io.Serializable;

/** An interest category; choised is the picker's own state. */
public class ClassificationBean implements Serializable {
    private String categoryId;
    private String name;
    private String standardPic;
    /**
     * Starts false and changes only through setChoised; serialized copies carry its value.
     */
    private boolean choised;

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStandardPic() {
        return standardPic;
    }

    public boolean isChoised() {
        return choised;
    }

    public void setChoised(boolean choised) {
        this.choised = choised;
    }
}
