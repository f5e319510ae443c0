package com.peltedor.data.model.substitles;

/**
 * One subtitle track of a title, as the API lists it. A zip of 1 means the link is a zip archive.
 */
public class MediaSubstitle {
    private String lang;
    private String link;
    private String type;
    private int zip;

    public String getLang() {
        return lang;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    public int getZip() {
        return zip;
    }
}
