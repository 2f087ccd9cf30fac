package com.galsaza.model.tidal;

import com.galsaza.action.tidal.TiDalSession;

/**
 * A TIDAL reply of the speaker: its message and the account's session.
 */
public class TiDalLoginBaseItem {
    public String msg = "";
    public String userId = "";
    public String sessionId = "";
    /**
     * Takes the value of TiDalSession.countryCode at the moment the item is created.
     */
    public String countryCode = TiDalSession.countryCode;
}
