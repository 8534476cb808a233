/*
 * Jetty credential that checks passwords against a bcrypt hash. The constructor strips an optional
 * BCRYPT: prefix, which is the form crypt produces, so stored values work with or without it.
 * check turns a char array into a String and compares it with BCrypt.checkpw. Types other than
 * String and Password are logged and still compared through their toString.
 */
package com.welvitro.ready.testserver.server;

import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.util.security.Password;
import org.mindrot.jbcrypt.BCrypt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BCryptCredentials extends Credential {

    private static final Logger LOGGER = LoggerFactory.getLogger(BCryptCredentials.class);

    public static final String TYPE = "BCRYPT:";
    private final String hashedPassword;

    BCryptCredentials(String credentials) {
        this.hashedPassword = credentials.startsWith(TYPE) ? credentials.substring(TYPE.length()) : credentials;
    }

    @Override
    public boolean check(Object credentials) {
        if (credentials instanceof char[]) {
            credentials = new String((char[]) credentials);
        }

        if (credentials instanceof String || credentials instanceof Password) {
            return BCrypt.checkpw(credentials.toString(), this.hashedPassword);
        }

        LOGGER.warn("Can't check " + credentials.getClass() + " against BCRYPT");

        return BCrypt.checkpw(credentials.toString(), this.hashedPassword);
    }

    public static String crypt(String password) {
        // gensalt makes a new random salt on each call, so hashing the same password twice gives
        // different strings, and check accepts both.
        String salt = BCrypt.gensalt();
        return TYPE + BCrypt.hashpw(password, salt);
    }

}
