/*
 * Checks that BleCrypto.decrypt reverses encrypt under the same key, returning the text NUL-padded
 * to a multiple of 16 characters, and that it returns null for input it cannot decrypt.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BleCryptoTest {

    @Test
    public void decryptGivesBackTheTextZeroPaddedToWholeBlocks() throws Exception {
        String key = "0123456789abcdef";
        assertEquals("Home-5G:sesame\0\0", BleCrypto.decrypt(BleCrypto.encrypt("Home-5G:sesame", null, key, null), key));
        String block = "sixteen bytes!!!";
        // Sixteen characters already fill one block, yet they come back with a whole extra block
        // of 16 NULs; the 14-character text gets only two.
        assertEquals(block + new String(new char[16]), BleCrypto.decrypt(BleCrypto.encrypt(block, null, key, null), key));
        assertNull(BleCrypto.decrypt("AAAA", key));
    }
}
