package com.galsaza.utils;

/**
 * How the now-playing texts treat the play source.
 */
public class PlayModeUtils {

    /** Radio streams show the station service name instead of track and artist. */
    public static boolean shouldHideTrackInfo() {
        // Takes no source, so the answer is the same for every play source.
        return true;
    }
}
