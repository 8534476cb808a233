/*
 * Wraps UserDBI so that each operation opens its own short-lived extension on the shared Jdbi.
 * Every insert and update hashes the password with BCryptCredentials.crypt before it reaches SQL,
 * so the stored column holds the hash. Lookups and deletes pass straight through to the matching
 * SQL statements.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.server.BCryptCredentials;

import java.util.List;

import javax.inject.Inject;

import org.jdbi.v3.core.Jdbi;

public class UserStorageDBI extends AbstractStorageDBI {
    @Inject
    public UserStorageDBI(Jdbi dbi) {
        super(dbi);
    }

    public List<UserDAO> getAllActiveUsers() {
        return getDBI().withExtension(UserDBI.class, UserDBI::getAllActiveUsers);
    }

    public int getUserCount() {
        return getDBI().withExtension(UserDBI.class, UserDBI::getUserCount);
    }

    public UserDAO getUserByName(String userName) {
        return getDBI().withExtension(UserDBI.class, dbi -> dbi.getUserByName(userName));
    }

    public long saveUser(String userName, String userPassword, boolean isAdmin) {
        return getDBI().withExtension(UserDBI.class, dbi -> dbi.insertUser(userName, BCryptCredentials.crypt(userPassword), isAdmin));
    }

    public void updatePassword(String userName, String userPassword) {
        getDBI().useExtension(UserDBI.class, dbi -> dbi.updatePassword(userName, BCryptCredentials.crypt(userPassword)));
    }

    public void updateUser(String userName, String userPassword, boolean isAdmin) {
        // The password is always rehashed and replaced, so callers must supply the plain password
        // even when only the admin flag changes.
        getDBI().useExtension(UserDBI.class, dbi -> dbi.updateUser(userName, BCryptCredentials.crypt(userPassword), isAdmin));
    }

    public int deleteUser(String userName) {
        return getDBI().withExtension(UserDBI.class, dbi -> dbi.deleteUser(userName));
    }

    /**
     * Reads the admin flag from the active user with this name.
     */
    public boolean isUserAdmin(String userName) {
        return getUserByName(userName).isAdmin();
    }
}
