package com.welvitro.ready.testserver.server;

import com.welvitro.ready.testserver.model.UserDAO;

import io.dropwizard.auth.Authorizer;

/**
 * Roles: every user has USER, and admins also have ADMIN.
 */
public class BasicAuthorizer implements Authorizer<UserDAO> {

    public static final String ADMIN = "ADMIN";
    public static final String USER = "USER";

    @Override
    public boolean authorize(UserDAO user, String role) {
        if (ADMIN.equals(role)) {
            return Boolean.TRUE.equals(user.isAdmin());
        }
        return USER.equals(role);
    }
}
