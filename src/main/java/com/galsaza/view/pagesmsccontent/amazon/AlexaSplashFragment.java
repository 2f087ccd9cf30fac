package com.galsaza.view.pagesmsccontent.amazon;

import androidx.fragment.app.Fragment;

import com.galsaza.model.amazon.AlexaProfileInfo;

/**
 * The Amazon splash page offered after set-up; this product has no Alexa pages, so it shows nothing.
 */
public class AlexaSplashFragment extends Fragment {

    /**
     * The setters keep nothing; any info or profile gives the same empty page.
     */
    public void setDataInfo(DataInfo info) {
    }

    public void setProfileInfo(AlexaProfileInfo profile) {
    }

    public void setFromSetup(boolean fromSetup) {
    }
}
