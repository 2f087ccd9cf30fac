package com.galsaza.vendor;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.MzEasylinkFragment;

/**
 * Routes for the vendor steps of the add-speaker flow. This product has no vendor steps: it owns no
 * activity results, and the Wi-Fi steps are the MzEasylinkFragment ones.
 */
public class EasylinkRouter {

    private static final EasylinkRouter INSTANCE = new EasylinkRouter();

    public static EasylinkRouter getInstance() {
        return INSTANCE;
    }

    public boolean isMzFragment(Fragment fragment) {
        // instanceof is false for null, so a null fragment is not an Mz one.
        return fragment instanceof MzEasylinkFragment;
    }

    /** True when it handled the result; it owns none. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false leaves every result to the caller's own handling.
        return false;
    }
}
