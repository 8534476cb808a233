package com.welvitro.ready.testserver.server;

import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.model.UserDAO;

import io.dropwizard.auth.Authenticator;

import java.util.Optional;

/**
 * Bearer auth: the active user who owns the API token.
 */
public class TokenAuthenticator implements Authenticator<String, UserDAO> {

    private final UserStorageDBI userStorage;

    public TokenAuthenticator(UserStorageDBI userStorage) {
        this.userStorage = userStorage;
    }

    @Override
    public Optional<UserDAO> authenticate(String token) {
        return Optional.ofNullable(userStorage.getUserByToken(token));
    }
}
