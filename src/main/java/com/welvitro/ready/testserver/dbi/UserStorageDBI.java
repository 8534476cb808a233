/*
 * Gives the server user and token persistence by handing every call to the UserDBI SQL object
 * through the Jdbi held by AbstractStorageDBI. Calls that return a value use withExtension and
 * void calls use useExtension, so each call opens its own handle and no state is kept between
 * calls. saveUser, updatePassword and updateUser hash the password with BCryptCredentials.crypt
 * before it is stored, while the Raw variants store the given string unchanged, so a caller
 * holding an already hashed value must use the Raw forms.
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

    public UserDAO getUserByName(final String name) {
        return getDBI().withExtension(UserDBI.class, dbi -> dbi.getUserByName(name));
    }

    public UserDAO getUserByToken(final String token) {
        return getDBI().withExtension(UserDBI.class, dbi -> dbi.getUserByToken(token));
    }

    public long saveUser(String name, String password, boolean isAdmin) {
        // Returns whatever insertUser returns, passed back unchanged as a long.
        return getDBI().withExtension(UserDBI.class, dbi -> dbi.insertUser(name, BCryptCredentials.crypt(password), isAdmin));
    }

    public long saveUserRaw(String name, String password, boolean isAdmin) {
        return getDBI().withExtension(UserDBI.class, dbi -> dbi.insertUser(name, password, isAdmin));
    }

    public void updatePassword(String name, String password) {
        getDBI().useExtension(UserDBI.class, dbi -> dbi.updatePassword(name, BCryptCredentials.crypt(password)));
    }

    public void updateUser(String name, String password, boolean isAdmin) {
        getDBI().useExtension(UserDBI.class, dbi -> dbi.updateUser(name, BCryptCredentials.crypt(password), isAdmin));
    }

    public void updateUserRaw(String name, String password, boolean isAdmin) {
        getDBI().useExtension(UserDBI.class, dbi -> dbi.updateUser(name, password, isAdmin));
    }

    public int deleteUser(final String name) {
        return getDBI().withExtension(UserDBI.class, dbi -> dbi.deleteUser(name));
    }

    /**
     * Looks the user up by name and reads the admin flag from the returned UserDAO, so every check
     * costs a full user query.
     */
    public boolean isUserAdmin(String name) {
        return getUserByName(name).isAdmin();
    }

    public void storeToken(Long userId, String token) {
        getDBI().useExtension(UserDBI.class, dbi -> dbi.insertToken(userId, token));
    }

    /**
     * Unboxes the Long before the query, so this overload needs a non-null user id; the
     * single-argument overload below deletes by token alone.
     */
    public int deleteToken(Long userId, String token) {
        return getDBI().withExtension(UserDBI.class, dbi -> dbi.deleteToken(userId.longValue(), token));
    }

    public int deleteToken(String token) {
        return getDBI().withExtension(UserDBI.class, dbi -> dbi.deleteToken(token));
    }

    public void deleteAllUserTokens(Long userId) {
        getDBI().useExtension(UserDBI.class, dbi -> dbi.deleteTokens(userId));
    }
}
