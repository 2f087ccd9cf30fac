package com.zentalia.amazonmusic_library.utils;

/**
 * The library's names and settings, and the state its screens share.
 */
public class Constants {

    /** Query parameters of the sign-in page's redirect. */
    public static final String codeParam = "code";
    public static final String scopeParam = "scope";
    public static final String accessDeniedSuffix = "error=access_denied";
    /** The app's client at Amazon: settings (system properties) "amazon.client.id" and "amazon.client.secret". */
    public static final String clientId = System.getProperty("amazon.client.id", "");
    public static final String clientSecret = System.getProperty("amazon.client.secret", "");
    /** The kind of search the history keeps. */
    public static final String appName = "PrimeMusic";

    /** The account id (the speaker's uuid) of the sign-in. */
    public static String accountId = "";
    /** The container view the library's pages are shown in. */
    public static int containerId = -1;
    /** The query of the last search ("?keywords=..."), which the play URLs of its rows carry. */
    public static String searchQuery = "";
}
