// Stand-in for the statistics library, which is not served: one BLE setup record.
package com.zentalia.statisticslibrary.bean;

/**
 * One BLE setup event: what happened (module), INFO or ERROR (level), and a JSON payload.
 */
public class BLEConnectModel {

    private String module;
    private String level;
    private String payload;

    public String getModule() {
        return module;
    }

    public String getLevel() {
        return level;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
