/*
 * Two static helpers that MD5-hash a string's bytes in the platform default charset and return 32
 * lowercase hex digits. They differ in how null or empty input and a missing algorithm are
 * handled.
 */
package com.mideno.jiaoyu.util;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    public static String toMd5(String str) {
        // Null or empty input returns "" without hashing; a missing algorithm also ends in "".
        if (TextUtils.isEmpty(str)) return "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[]  digest = messageDigest.digest(str.getBytes());
            StringBuilder stringbuffer = new StringBuilder();
            for(int i = 0; i < digest.length; i++)
            {
                // Masking turns a signed byte such as -1 into 255, which prints as "ff"; a single
                // digit gets a leading zero, so 10 becomes "0a".
                int b = digest[i] & 0xFF;
                String text = Integer.toHexString(b);
                if (text.length() == 1) {
                    text = "0" + text;
                }
                stringbuffer.append(text);
            }
            return stringbuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            // Null input throws on getBytes; a missing algorithm becomes a RuntimeException.
            secretBytes = MessageDigest.getInstance("md5").digest(
                    plainText.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有这个md5算法！");
        }
        // Signum 1 reads the digest as positive; toString drops leading zeros, so a digest
        // starting with byte 0x0f gives 31 digits and the loop pads it back to 32.
        String md5code = new BigInteger(1, secretBytes).toString(16);
        // 左侧补0至32位
        for (int i = md5code.length(); i < 32; i++) {
            md5code = "0" + md5code;
        }
        return md5code;
    }
}
