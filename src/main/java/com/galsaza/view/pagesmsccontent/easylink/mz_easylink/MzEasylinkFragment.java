package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

/**
 * Base of the steps that follow the phone's Wi-Fi: the host tells the step on screen when the
 * phone joins or leaves a network.
 */
public class MzEasylinkFragment extends EasyLinkBaseFragment {

    /**
     * Empty by default; only a step that reacts to Wi-Fi changes overrides these.
     */
    public void onWifiConnected() {
    }

    public void onWifiDisconnected() {
    }
}
