package com.zentalia.amazonmusic_library.utils;

/**
 * The library's link to the app that hosts it, set by the app at start.
 */
public class AppSetup {

    /**
     * Null until the host app sets it, so set it before any library page runs.
     */
    public static Navigator navigator;
}
