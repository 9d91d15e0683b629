package com.obnetia.juer.model;

/** A third-party account bound to the user. */
public class OpenUser {
    private String source;

    public String getSource() {
        return source;
    }
}
