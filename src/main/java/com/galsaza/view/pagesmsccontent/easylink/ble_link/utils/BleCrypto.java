/*
 * Encrypts and decrypts short strings with AES in CBC mode without cipher padding, using a fixed
 * IV of zero bytes and the caller's key, and carries the ciphertext as Base64 text. encrypt pads
 * the plaintext itself with zero bytes up to whole 16-byte blocks. decrypt undoes the Base64 and
 * AES steps and returns text that still holds that zero fill.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.utils;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BleCrypto {

    private static String defaultKey = "BLE_KEY_PLACEHOLDER";

    private static String defaultIv = "";

    private static BleCrypto instance;

    private BleCrypto() {
    }

    public static BleCrypto getInstance() {
        if (instance == null) {
            instance = new BleCrypto();
        }
        return instance;
    }

    public static String encrypt(String txt, String showtxt, String secretKey, String showsecretKeyType) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] dataBytes = txt.getBytes();
        int plaintextLength = dataBytes.length;
        // Always adds between 1 and 16 bytes: 5 bytes become 16, 20 become 32, and exactly 16 also
        // becomes 32, with the added bytes left at zero.
        int blocklength = plaintextLength + (16 - (plaintextLength % 16));
        byte[] plaintext = new byte[blocklength];
        System.arraycopy(dataBytes, 0, plaintext, 0, plaintextLength);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // For AES the key bytes must be 16, 24 or 32 long; any other length makes init throw
        // InvalidKeyException.
        SecretKeySpec keyspec = new SecretKeySpec(secretKey.getBytes(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        byte[] encryptedData = cipher.doFinal(plaintext);
        com.ixreno.manager.util.ByteUtils.toHex(encryptedData);
        // Base64.DEFAULT wraps long output into lines and ends it with a newline.
        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }

    /**
     * Any failure, such as bad Base64, a wrong key length or a ciphertext that is not a whole
     * number of blocks, is printed and gives null instead of an exception.
     */
    public static String decrypt(String encryptedData, String secretKey) {
        String originalText = null;
        try {
            byte[] encrypted = Base64.decode(encryptedData.getBytes(), Base64.DEFAULT);
            Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
            // An IV of block-size zero bytes matches the one encrypt uses. Because of NoPadding,
            // the zero fill added by encrypt comes back as trailing NUL characters in the result.
            aesCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey.getBytes(), "AES"), new IvParameterSpec(new byte[aesCipher.getBlockSize()]));
            originalText = new String(aesCipher.doFinal(encrypted), "UTF-8");
            return originalText;
        } catch (Exception exc) {
            originalText = null;
            exc.printStackTrace();
            return originalText;
        }
    }

}
