package com.galsaza.model.rhapsody;

/**
 * A Napster (Rhapsody) album as the cloud describes it.
 */
public class RhapsodyAlbum {
    public String id;
    public String name;
    public String artistName;
}
