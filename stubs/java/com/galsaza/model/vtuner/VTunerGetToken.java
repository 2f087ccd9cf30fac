/*
 * Stand-in for the vTuner token library, a native library (libVTunerTokenJni) that cannot be had
 * here: it signs the token request with the vendor key (HMAC-SHA256, as hex) in place of the
 * vendor's own scheme.
 */
package com.galsaza.model.vtuner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VTunerGetToken {

    /** The encrypted token for this phone (MAC without separators), app and language. */
    public static String getEncryptedToken(String token, String vendorId, String vendorKey, String mac, String model,
            String version, String lang) {
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(vendorKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String request = String.join("|", token, vendorId, mac, model, version, lang);
            StringBuilder hex = new StringBuilder();
            for (byte b : hmac.doFinal(request.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
