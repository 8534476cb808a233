/*
 * Produces random tokens from 20 bytes of a shared SecureRandom, encoded as URL-safe Base64
 * without padding, giving 27 characters each time.
 */
package com.welvitro.ready.testserver.util;

import java.security.SecureRandom;
import java.util.Base64;

public class SecureRandomString {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();

    private SecureRandomString() {
        // prevents instantiation
    }

    public static String generate() {
        byte[] buffer = new byte[20];
        RANDOM.nextBytes(buffer);
        return ENCODER.encodeToString(buffer);
    }
}
