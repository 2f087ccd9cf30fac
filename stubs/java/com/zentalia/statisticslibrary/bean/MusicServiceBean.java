// Stand-in for the statistics library, which is not served: one play record.
package com.zentalia.statisticslibrary.bean;

/**
 * One play event: which speaker, which music service and user, signed in or not.
 */
public class MusicServiceBean {

    private String deviceUid;
    private int isLogin;
    private String source;
    private String userId;
    private String version;

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
