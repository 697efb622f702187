/*
 * Encrypts UTF-8 text with single DES in ECB mode with PKCS5 padding and returns Base64 without
 * line breaks. The key must give at least 8 UTF-8 bytes, or DESKeySpec throws.
 */
package com.veltarel.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {

    /** DES with the key's first 8 bytes; the result as Base64 text. */
    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
