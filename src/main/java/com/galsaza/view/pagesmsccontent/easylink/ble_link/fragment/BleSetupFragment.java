/*
 * Base for the setup fragments; it logs each creation under the BLE-SETUP tag, using the base
 * fragment's log prefix.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.fragment;

import android.os.Bundle;

import com.galsaza.action.log.LogUtil.AppLogger;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkBaseFragment;

public class BleSetupFragment extends EasyLinkBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("BLE-SETUP", getLogPrefix() + "onCreate");
    }
}
