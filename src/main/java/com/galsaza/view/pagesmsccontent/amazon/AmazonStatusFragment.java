package com.galsaza.view.pagesmsccontent.amazon;

import androidx.fragment.app.Fragment;

/**
 * The Alexa account status page; this product has no Alexa pages, so it shows nothing.
 */
public class AmazonStatusFragment extends Fragment {
}
