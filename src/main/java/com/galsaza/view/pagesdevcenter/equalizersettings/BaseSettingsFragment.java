package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the settings pages: a Fragment that keeps the view it inflated in rootView.
 */
public class BaseSettingsFragment extends Fragment {

    /**
     * Null until a subclass inflates its page; nothing here sets it.
     */
    protected View rootView = null;
}
