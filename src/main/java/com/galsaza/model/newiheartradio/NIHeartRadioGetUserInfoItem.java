package com.galsaza.model.newiheartradio;

/**
 * An iHeartRadio account; msg is "Auto_Define" once signed in.
 */
public class NIHeartRadioGetUserInfoItem {
    public String msg;
    public String name;
}
