package com.galsaza.model.rhapsody;

/**
 * A Napster (Rhapsody) radio station as the cloud describes it.
 */
public class RhapsodyStation {

    /** The station's picture. */
    public static class Artwork {
        public String url;
    }

    public String name;
    public String artistName;
    public Artwork artwork;
}
