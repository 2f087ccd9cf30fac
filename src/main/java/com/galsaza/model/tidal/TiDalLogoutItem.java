package com.galsaza.model.tidal;

/**
 * A TIDAL reply of the speaker that carries only its message.
 */
public class TiDalLogoutItem extends TiDalLoginBaseItem {
}
