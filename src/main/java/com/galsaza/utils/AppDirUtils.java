package com.galsaza.utils;

import java.io.File;

/**
 * Folders the app keeps on storage.
 */
public class AppDirUtils {

    /** Creates the folder and its parents when missing; safe to call again. */
    public static void ensureDir(String path) {
        if (path != null) {
            // Returns quietly whether the folder exists, is created or cannot be made; a null path
            // is ignored.
            new File(path).mkdirs();
        }
    }
}
