package com.galsaza.model.rhapsody;

/**
 * A Napster (Rhapsody) track as the cloud describes it; id is "tra.&lt;number&gt;".
 */
public class RhapsodyTrack {

    /** The track's album. */
    public static class Album {
        public String id;
        public String name;
    }

    /** The track's artist. */
    public static class Artist {
        public String name;
    }

    /**
     * Example: "tra.42" carries the number 42 after the prefix.
     */
    public String id;
    public String name;
    public Album album;
    public Artist artist;
}
