package com.galsaza.model.rhapsody;

/**
 * A Napster (Rhapsody) play list as the cloud describes it.
 */
public class RhapsodyPlaylist {
    public String id;
    public String name;
}
