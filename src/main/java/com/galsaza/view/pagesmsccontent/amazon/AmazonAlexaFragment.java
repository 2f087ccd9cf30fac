package com.galsaza.view.pagesmsccontent.amazon;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.galsaza.model.amazon.AlexaProfileInfo;

/**
 * The Alexa profile page; this product has no Alexa pages, so it shows nothing.
 */
public class AmazonAlexaFragment extends Fragment implements AmazonKeyListener {

    /**
     * Keys given here are dropped, though the page still takes them as its own.
     */
    @Override
    public void handleKeyEvent(int keyCode, KeyEvent event) {
    }

    /**
     * The setters keep nothing, so any input gives the same empty page.
     */
    public void setDataInfo(DataInfo info) {
    }

    public void setProfile(AlexaProfileInfo profile) {
    }

    public void setShowSplash(boolean show) {
    }
}
