package com.galsaza.utils.statusbar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

/**
 * Translucency and colours of a page's status and navigation bars.
 */
public class StatusBarHelper {

    private final Activity activity;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTranslucent(boolean on) {
        setFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, on);
    }

    public void setNavBarTranslucent(boolean on) {
        setFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, on);
    }

    public void setStatusBarColor(int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public void setNavBarColor(int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    /**
     * Each call builds a new Config over the page's current resources.
     */
    public Config getConfig() {
        return new Config(activity.getResources());
    }

    /**
     * Adding or clearing one window flag leaves the window's other flags as they were.
     */
    private void setFlag(int flag, boolean on) {
        Window window = activity.getWindow();
        if (on) {
            window.addFlags(flag);
        } else {
            window.clearFlags(flag);
        }
    }

    /** The system bar sizes of the page's display. */
    public static class Config {

        private final Resources resources;

        Config(Resources resources) {
            this.resources = resources;
        }

        /** Height in px; the flag is kept for the caller's form and changes nothing. */
        public int getStatusBarHeight(boolean ignored) {
            // getIdentifier returns 0 when the platform has no such dimension, and the height is
            // then 0.
            int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            return id == 0 ? 0 : resources.getDimensionPixelSize(id);
        }
    }
}
