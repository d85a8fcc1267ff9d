/*
 * Hashes a byte array with the platform's MD5 digest and renders it as lowercase hex, two digits
 * per byte.
 */
package com.cocos.game;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * MD5 of the bytes as 32 lowercase hex digits
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The %02x format zero-pads, so byte 0x0a becomes "0a", and a negative byte such
                // as -1 prints as "ff", keeping the result at 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
