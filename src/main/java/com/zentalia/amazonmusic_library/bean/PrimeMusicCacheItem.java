package com.zentalia.amazonmusic_library.bean;

/**
 * One cached music-API reply: its URL, its body, when it was saved and how long it stays fresh
 * (both in seconds).
 */
public class PrimeMusicCacheItem {

    /**
     * Both times are strings of seconds and must be parsed before comparing. For example, saveTime
     * "100" with cacheTime "60" stays fresh until second 160.
     */
    private String saveTime;
    private String loadurl;
    private String loaddata;
    private String cacheTime;

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public String getLoadurl() {
        return loadurl;
    }

    public void setLoadurl(String loadurl) {
        this.loadurl = loadurl;
    }

    public String getLoaddata() {
        return loaddata;
    }

    public void setLoaddata(String loaddata) {
        this.loaddata = loaddata;
    }

    public String getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(String cacheTime) {
        this.cacheTime = cacheTime;
    }
}
