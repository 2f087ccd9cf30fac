package com.zentalia.amazonmusic_library.bean;

/**
 * One item of a catalogue page. navigationNodeSummary and playable are "#key" references into the
 * page's other sections; artist is kept as read (an object such as {name=X}).
 */
public class ItemDescription {

    /** A picture of an item or a track. */
    public static class Image {
        private String uri;

        public String getUri() {
            return uri;
        }
    }

    private String itemLabel;
    private String navigationNodeSummary;
    /**
     * Typed Object so any JSON shape is kept; Gson then gives a map, list, string, number or
     * boolean.
     */
    private Object playable;
    private Image image;
    private Object subtitle;
    /**
     * Read as Object, so a consumer must handle a map such as {name=X} and not only text.
     */
    private Object artist;

    public String getItemLabel() {
        return itemLabel;
    }

    public String getNavigationNodeSummary() {
        return navigationNodeSummary;
    }

    public Object getPlayable() {
        return playable;
    }

    public Image getImage() {
        return image;
    }

    public Object getSubtitle() {
        return subtitle;
    }

    public Object getArtist() {
        return artist;
    }
}
