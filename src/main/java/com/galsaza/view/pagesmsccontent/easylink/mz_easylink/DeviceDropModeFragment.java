package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import androidx.fragment.app.Fragment;

/**
 * The "device drop mode" step of another add-speaker flow; this product does not take that flow (its
 * AppConfig switch is off), so it shows nothing.
 */
public class DeviceDropModeFragment extends Fragment {
}
