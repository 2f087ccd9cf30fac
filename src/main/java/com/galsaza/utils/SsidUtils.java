package com.galsaza.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * The speaker's SSID encoding, both ways.
 * <p>
 * The speaker carries SSIDs (and, in BLE setup from protocol 1.0.3 on, passwords) as the upper-case
 * hex of their UTF-8 bytes: "Home" is "486F6D65". {@link #decode} is the inverse of
 * {@link #encode} and passes a name that is not such hex through unchanged.
 */
public class SsidUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Package-private; other packages call StringUtils.encode.
     */
    static String encode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The & 0xF drops the sign a negative byte carries through >>, so byte 0xC3 gives
            // "C3"; "é" encodes to "C3A9".
            out.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return out.toString();
    }

    /** The display text of a device-reported ESSID. */
    public static String decode(String essid) {
        // Empty text, odd length or any non-hex character is returned as is.
        if (essid == null || essid.isEmpty() || essid.length() % 2 != 0
                || !essid.matches("[0-9A-Fa-f]+")) {
            return essid;
        }
        byte[] bytes = new byte[essid.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Two hex digits give 0..255; the byte cast keeps the low 8 bits.
            bytes[i] = (byte) Integer.parseInt(essid.substring(2 * i, 2 * i + 2), 16);
        }
        try {
            // newDecoder throws on malformed UTF-8 instead of substituting U+FFFD, so broken input
            // falls to the catch.
            String text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            // Hex-looking plain names ("cafe", "1234") decode to broken UTF-8 or control characters.
            for (int i = 0; i < text.length(); i++) {
                if (Character.isISOControl(text.charAt(i))) {
                    return essid;
                }
            }
            return text;
        } catch (CharacterCodingException e) {
            return essid;
        }
    }
}
