package com.galsaza.utils;

/**
 * Checks a Wi-Fi password before it is sent to the speaker.
 */
public class PasswordUtil {

    /** The WPA passphrase rule: 8 to 63 printable ASCII characters. */
    public static boolean isValid(String password) {
        // Length counts chars: 7 is rejected, 8 and 63 pass, 64 is rejected.
        if (password == null || password.length() < 8 || password.length() > 63) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Only space (0x20) through tilde (0x7E) pass; control and non-ASCII characters fail.
            if (c < 0x20 || c > 0x7E) {
                return false;
            }
        }
        return true;
    }
}
