package com.galsaza.view.pagesmsccontent.radionet.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The radio.net account stored on the phone (preferences "radionet"): how it is signed in and its
 * user name.
 */
public class RadioNetHelper {

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable by this app alone.
        return context.getSharedPreferences("radionet", Context.MODE_PRIVATE);
    }

    /** RadioNetConstants.RADIONET_LOGIN_TYPE while signed in; "" otherwise. */
    public static String getLoginType(Context context) {
        // A missing key reads as "", the signed-out value.
        return prefs(context).getString("loginType", "");
    }

    /** The stored account, under "username". */
    public static HashMap<String, String> getUserInfo(Context context) {
        HashMap<String, String> info = new HashMap<String, String>();
        // The map always holds "username"; it is "" when no account is stored.
        info.put("username", prefs(context).getString("username", ""));
        return info;
    }
}
