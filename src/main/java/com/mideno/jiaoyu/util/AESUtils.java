package com.mideno.jiaoyu.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the backend's encrypted texts: Base64 of AES/ECB/PKCS5Padding, the key being the UTF-8
 * bytes of the given key, zero-padded or cut to 16 bytes.
 */
public class AESUtils {
    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf pads with zero bytes or cuts: a 20-byte key keeps its first 16 bytes, and
        // a 3-byte key gets 13 zeros added.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        // Bad Base64, a wrong key or bad padding throw to the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
