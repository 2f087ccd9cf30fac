package com.zentalia.amazonmusic_library.bean;

/**
 * A track of a page: its picture, and a "#key" reference to the error report that keeps it from
 * playing, if any.
 */
public class TrackDefintionInfo {

    /**
     * Null when the track plays; otherwise a "#key" string naming its report.
     */
    private Object error;
    private ItemDescription.Image image;

    public Object getError() {
        return error;
    }

    public ItemDescription.Image getImage() {
        return image;
    }
}
