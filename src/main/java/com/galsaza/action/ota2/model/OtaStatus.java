/*
 * Holds one OTA status report: a status code and a progress value parsed from a JSON body, plus
 * download, update and reboot percentages and an update time that callers set afterwards. parse is
 * the only path from raw JSON. It returns null rather than throwing when the body is not valid
 * JSON or lacks either key.
 */
package com.galsaza.action.ota2.model;

import com.galsaza.action.log.LogUtil.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class OtaStatus {
    private int status = 8;
    private int progress = 0;
    private int downloadPercent = 0;
    private int updatePercent = 0;
    private int rebootPercent = 0;
    /**
     * Stays -1 until setUpdateTime is called; toString does not include it.
     */
    public long updateTime = -1;

    public OtaStatus(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    public void setUpdateTime(long time) {
        this.updateTime = time;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public int getUpdatePercent() {
        return updatePercent;
    }

    public int getRebootPercent() {
        return rebootPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public void setUpdatePercent(int updatePercent) {
        this.updatePercent = updatePercent;
    }

    public void setRebootPercent(int rebootPercent) {
        this.rebootPercent = rebootPercent;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static OtaStatus parse(String jsonRawBody) {
        try {
            JSONObject statusJSON = new JSONObject(jsonRawBody);
            // Both keys must be present, and getInt then throws JSONException, caught below, if a
            // value is not numeric; for example {"status":"x","progress":5} yields null.
            if (statusJSON.has("status") && statusJSON.has("progress")) {
                // The three percentages keep their default 0 until their setters are called.
                return new OtaStatus(
                        statusJSON.getInt("status"),
                        statusJSON.getInt("progress")
                );
            }
            AppLogger.log("FIRMWARE-UPDATE", "OTAStatus convert error has no status or progress");
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.log("FIRMWARE-UPDATE", "OTAStatus convert error " + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public String toString() {
        return "OTAStatus{" +
                "status=" + status +
                ", progress=" + progress +
                ", downloadPercent=" + downloadPercent +
                ", updatePercent=" + updatePercent +
                ", rebootPercent=" + rebootPercent +
                '}';
    }
}
