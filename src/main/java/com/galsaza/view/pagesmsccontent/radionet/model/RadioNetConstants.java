package com.galsaza.view.pagesmsccontent.radionet.model;

/**
 * Values of the radio.net account.
 */
public class RadioNetConstants {

    /** The log-in type of a radio.net account signed in with user name and password. */
    public static final String RADIONET_LOGIN_TYPE = "login";
}
