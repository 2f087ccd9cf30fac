package com.galsaza.view.pagesmsccontent.amazon;

import androidx.fragment.app.Fragment;

/**
 * The Alexa sign-in page; this product has no Alexa pages, so it shows nothing.
 */
public class AmazonAuthorizeFragment extends Fragment {

    /**
     * The setters keep nothing; the page looks the same for any input.
     */
    public void setDataInfo(DataInfo info) {
    }

    public void setShowStatus(boolean show) {
    }

    public void setRetryable(boolean retryable) {
    }
}
