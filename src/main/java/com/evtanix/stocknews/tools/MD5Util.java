/*
 * Hex MD5 digest of a string's UTF-8 bytes.
 */
package com.evtanix.stocknews.tools;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Util {

    /** 字符串的MD5，32位小写十六进制 */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte unsigned, so -1 prints as ff and 10 as 0a,
                // always two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null input, returns null.
            return null;
        }
    }
}
