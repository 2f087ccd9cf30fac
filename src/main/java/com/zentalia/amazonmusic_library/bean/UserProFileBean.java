/*
 * Holds the signed-in user's id and e-mail; it offers only getters, so no code here sets them.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * The signed-in user's Amazon profile.
 */
public class UserProFileBean {

    private String user_id;
    private String email;

    public String getUser_id() {
        return user_id;
    }

    public String getEmail() {
        return email;
    }
}
