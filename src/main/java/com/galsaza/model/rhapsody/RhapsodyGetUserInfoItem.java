package com.galsaza.model.rhapsody;

/**
 * A Rhapsody account; msg is "Auto_Define" once signed in.
 */
public class RhapsodyGetUserInfoItem {
    public String msg;
    public String username;
}
