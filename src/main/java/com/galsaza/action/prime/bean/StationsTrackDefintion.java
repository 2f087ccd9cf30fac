package com.galsaza.action.prime.bean;

/**
 * A station track's state at the music service: its thumb rating ("UP", "DOWN" or "NONE").
 */
public class StationsTrackDefintion {

    /**
     * Compared as exact text: "UP", "DOWN" or "NONE", and null when unset.
     */
    public String thumbRating;
}
