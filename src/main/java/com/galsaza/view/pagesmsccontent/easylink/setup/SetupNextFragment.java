package com.galsaza.view.pagesmsccontent.easylink.setup;

import androidx.fragment.app.Fragment;

/**
 * The page after set-up that suggests what to do next; this product does not show it
 * (AppConfig.showSetupNextPage is off), so it shows nothing.
 */
public class SetupNextFragment extends Fragment {
}
