package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

/**
 * What the DuerOS log-in page works on, as for the other voice assistants.
 */
public class DuerosDataInfo extends DataInfo {

    /**
     * type is not kept; deviceItem and frameId start unset.
     */
    public DuerosDataInfo(int type) {
    }
}
