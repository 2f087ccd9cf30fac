package com.zentalia.amazonmusic_library.bean;

/**
 * The Amazon account a speaker holds: the user and the tokens (encrypted with the speaker's uuid).
 */
public class DeviceTokenBean {

    public String username;
    public String token;
    public String refreshToken;
    /**
     * A string here, unlike the long expires_in of AMTokenBean.
     */
    public String expires_in;
}
