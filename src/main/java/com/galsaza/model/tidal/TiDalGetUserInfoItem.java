package com.galsaza.model.tidal;

/**
 * The TIDAL account signed in on the speaker; msg is "Auto_Define" while one is, "not login" while
 * none is.
 */
public class TiDalGetUserInfoItem extends TiDalLoginBaseItem {
    /**
     * username, email and picture start empty; the other text fields start null.
     */
    public String username = "";
    public String firstName;
    public String lastName;
    public String email = "";
    public String created;
    /** Address of the 100x100 picture. */
    public String picture = "";
    public boolean newsletter = false;
    public String gender;
    public String dateOfBirth;
    public long facebookUid = 0;
}
