package com.galsaza.model.tidal;

/**
 * The speaker's reply to a TIDAL log-in with user name and password.
 */
public class TiDalLoginItem extends TiDalLoginBaseItem {
    /**
     * These start empty, not null.
     */
    public String status = "";
    public String subStatus = "";
    public String userMessage = "";
}
