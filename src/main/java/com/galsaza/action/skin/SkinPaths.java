package com.galsaza.action.skin;

import config.AppConfig;

/**
 * Where the skin APKs (skin_black.apk, skin_violet.apk, skin_white.apk) are kept: the setting
 * "skin.dir" (where the build puts them), else the app's folder.
 */
public class SkinPaths {

    /**
     * Read once, when the class loads. A later change to the property has no effect unless
     * ROOT_DIR is assigned.
     */
    public static String ROOT_DIR = System.getProperty("skin.dir", AppConfig.firstRunDir + "skin/");
}
