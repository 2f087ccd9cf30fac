package com.galsaza.action.skin;

import config.AppConfig;

/**
 * Where the skin APKs (skin_black.apk, skin_violet.apk, skin_white.apk) are kept.
 */
public class SkinPaths {

	public static String ROOT_DIR = AppConfig.firstRunDir + "skin/";
}
