package com.welvitro.ready.testserver.server;

import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.model.UserDAO;

import io.dropwizard.auth.Authenticator;
import io.dropwizard.auth.basic.BasicCredentials;

import java.util.Optional;

/**
 * Basic auth: an active user whose stored BCrypt hash matches the password.
 */
public class BasicAuthAuthenticator implements Authenticator<BasicCredentials, UserDAO> {

    private final UserStorageDBI userStorage;

    public BasicAuthAuthenticator(UserStorageDBI userStorage) {
        this.userStorage = userStorage;
    }

    @Override
    public Optional<UserDAO> authenticate(BasicCredentials credentials) {
        UserDAO user = userStorage.getUserByName(credentials.getUsername());
        if (user == null || user.getPassword() == null) {
            return Optional.empty();
        }
        boolean matches = new BCryptCredentials(user.getPassword()).check(credentials.getPassword());
        return matches ? Optional.of(user) : Optional.empty();
    }
}
