/*
 * Hashes text with MD5 and renders the 16-byte digest as 32 lower-case hex characters.
 */
package com.zenvotra.common.util;

import java.security.MessageDigest;

/**
 * MD5工具
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 32位小写十六进制MD5，按UTF-8取字节
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The mask removes sign extension: byte 0xAB shifted right gives 0xFFFFFFFA, which
                // masks to 0xA and then 'a'; the low nibble 0xB gives 'b'.
                out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(out);
        } catch (Exception e) {
            // Null text fails in getBytes and is rethrown here as an unchecked exception as well.
            throw new RuntimeException(e);
        }
    }
}
