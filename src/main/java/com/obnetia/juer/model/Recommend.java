/*
 * Holds one community tile's id, name, tag, picture, type code and url. Only url can be changed
 * here, and type is a string, so checks against the codes above compare text.
 */
package com.obnetia.juer.model;

/** A community tile. type: 3 audio, 8 event, 9 work, 10 talent. */
public class Recommend {
    private String id;
    private String name;
    private String tag;
    private String standardPic;
    private String type;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getStandardPic() {
        return standardPic;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
