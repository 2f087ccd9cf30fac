package com.skin;

import android.content.res.Resources;

/**
 * Holds the active skin: the Resources and package name of a loaded skin APK, or none.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    /**
     * volatile so a skin set on another thread is seen here; the two fields are set by separate
     * calls.
     */
    private volatile Resources resources;
    /**
     * Lookups in SkinResource find nothing in the skin while either this or resources is null.
     */
    private volatile String packName;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    /** The skin's resources, or null when the app's own look is used. */
    public Resources getResources() {
        return resources;
    }

    public String getPackName() {
        return packName;
    }
}
