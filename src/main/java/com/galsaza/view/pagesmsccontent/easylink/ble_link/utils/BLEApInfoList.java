/*
 * Wraps the parsed AP list reply together with its res field.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.utils;

import java.io.Serializable;
import java.util.List;

public class BLEApInfoList implements Serializable {
    /**
     * If the reply lacks this list, BleSetupManager's lookup fails inside its try block and
     * returns null.
     */
    private List<BLEAPInfo> aplist;
    private int res;

    public List<BLEAPInfo> getAplist() {
        return this.aplist;
    }

    public void setAplist(List<BLEAPInfo> aplist) {
        this.aplist = aplist;
    }

    public int getRes() {
        return this.res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
