// Stand-in for org.mindrot.BCrypt, which no registry serves under this package: it hands on to
// org.mindrot.jbcrypt.BCrypt from org.mindrot:jbcrypt:0.4.
package org.mindrot;

public final class BCrypt {

    private BCrypt() {
    }

    public static String gensalt() {
        return org.mindrot.jbcrypt.BCrypt.gensalt();
    }

    public static String hashpw(String password, String salt) {
        return org.mindrot.jbcrypt.BCrypt.hashpw(password, salt);
    }

    public static boolean checkpw(String plaintext, String hashed) {
        return org.mindrot.jbcrypt.BCrypt.checkpw(plaintext, hashed);
    }
}
