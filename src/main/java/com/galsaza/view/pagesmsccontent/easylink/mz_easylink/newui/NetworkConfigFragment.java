package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.MzEasylinkFragment;

/**
 * The "network config" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class NetworkConfigFragment extends MzEasylinkFragment {

    /** Whether the step offers the speaker's drop mode. */
    public void setDropModeEnabled(boolean enabled) {
    }
}
