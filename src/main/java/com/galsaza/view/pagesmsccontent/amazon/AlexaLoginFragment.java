package com.galsaza.view.pagesmsccontent.amazon;

import androidx.fragment.app.Fragment;

/**
 * The Alexa log-in page offered after set-up; this product has no Alexa pages, so it shows nothing.
 */
public class AlexaLoginFragment extends Fragment {

    /**
     * Setters keep nothing, so the page is the same for any input.
     */
    public void setDataInfo(DataInfo info) {
    }

    public void setLogged(boolean logged) {
    }

    public void setFromSetup(boolean fromSetup) {
    }
}
