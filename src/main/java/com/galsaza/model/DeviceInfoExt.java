package com.galsaza.model;

/**
 * A speaker's live state beside its status: what it plays, the current album, battery and the
 * firmware update flag.
 */
public class DeviceInfoExt {

    /**
     * Replaced as a whole when the now-playing track loads, so a reference held elsewhere may go
     * stale.
     */
    public AlbumInfo albumInfo = new AlbumInfo();

    private String dlnaPlayMedium = "";
    private String dlnaTrackSource = "";
    private String dlnaTrackURI = "";
    private int verUpdateFlag = 0;
    /**
     * Boxed so that null (not reported) stays apart from 0 percent.
     */
    private Integer batteryPercent = null;

    public String getDlnaPlayMedium() {
        return dlnaPlayMedium;
    }

    public void setDlnaPlayMedium(String medium) {
        // null is stored as empty here and in the two setters below, so these getters never return
        // null.
        dlnaPlayMedium = medium == null ? "" : medium;
    }

    public String getDlnaTrackSource() {
        return dlnaTrackSource;
    }

    public void setDlnaTrackSource(String source) {
        dlnaTrackSource = source == null ? "" : source;
    }

    public String getDlnaTrackURI() {
        return dlnaTrackURI;
    }

    public void setDlnaTrackURI(String uri) {
        dlnaTrackURI = uri == null ? "" : uri;
    }

    /** 1 when new firmware is available. */
    public int getVerUpdateFlag() {
        return verUpdateFlag;
    }

    public void setVerUpdateFlag(int flag) {
        verUpdateFlag = flag;
    }

    /** The battery level in percent; null until the speaker reported it. */
    public Integer getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(Integer percent) {
        batteryPercent = percent;
    }
}
