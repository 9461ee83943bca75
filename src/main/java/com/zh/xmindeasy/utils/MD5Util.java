/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lower-case hex characters.
 */
package com.zh.xmindeasy.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests with the JDK alone, so it also runs in a plain JVM main (UrlTest).
 */
public final class MD5Util {

    private MD5Util() {
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of str. */
    public static String encrypBy(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes exactly two digits: 10 gives "0a" and -1 gives "ff", because
                // negative bytes format as unsigned.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
