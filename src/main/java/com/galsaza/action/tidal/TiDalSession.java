package com.galsaza.action.tidal;

/**
 * The TIDAL session's shared figures: the account's country, and TIDAL's picture addresses.
 */
public class TiDalSession {

    /** The country of the account signed in last. */
    public static String countryCode = "US";

    /** The address of a picture in a size such as "100x100"; the id's dashes are its path. */
    public static String formatImageUrl(String pictureId, String size) {
        // Example: pictureId "ab-cd-ef" with size "100x100" gives the path
        // "images/ab/cd/ef/100x100.jpg". A null pictureId throws.
        return "https://resources.tidal.com/images/" + pictureId.replace('-', '/') + "/" + size + ".jpg";
    }
}
