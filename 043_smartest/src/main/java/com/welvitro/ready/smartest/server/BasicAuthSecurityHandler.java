/*
 * Protects the test server's REST paths with HTTP Basic authentication in Jetty. The constructor
 * builds an in-memory login service from a Properties table that maps user names to stored
 * password values, wrapping each value in BCryptCredentials. It then adds one constraint that
 * requires a single shared role on every path under /readyapi/. Each user is given that same role,
 * so any listed user who authenticates meets the constraint.
 */
package com.welvitro.ready.smartest.server;

import java.util.Map;
import java.util.Properties;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.util.security.Constraint;

public class BasicAuthSecurityHandler extends ConstraintSecurityHandler {

    private static final String REALM_NAME = "Ready! API TestServer";
    /**
     * The one role given to every loaded user and required by the constraint; the two uses must
     * stay the same, or users who log in correctly would still be refused.
     */
    private static final String[] ROLES = new String[] {"user"};

    public BasicAuthSecurityHandler(Properties users) {
        LoginService loginService = createLoginService(users);

        BasicAuthenticator basicAuth = new BasicAuthenticator();
        setAuthenticator(basicAuth);
        setRealmName(REALM_NAME);
        addConstraintMapping(createConstraintMapping());
        setLoginService(loginService);
    }

    private LoginService createLoginService(Properties users) {
        HashLoginService loginService = new HashLoginService();

        for (Map.Entry<Object, Object> entry : users.entrySet()) {
            String user = (String) entry.getKey();
            // Keys are cast to String and a non-String key throws ClassCastException, while values
            // go through String.valueOf and are hashed-password text for BCryptCredentials.
            String pass = String.valueOf(entry.getValue());

            loginService.putUser(user, new BCryptCredentials(pass), ROLES);
        }

        // Named after the realm the handler announces in the Basic challenge.
        loginService.setName(REALM_NAME);
        return loginService;
    }

    private ConstraintMapping createConstraintMapping() {
        Constraint constraint = new Constraint();
        constraint.setName("BASIC");
        constraint.setRoles(ROLES);
        // Without setAuthenticate(true) the constraint would not ask for credentials, and the role
        // list would not be checked.
        constraint.setAuthenticate(true);

        ConstraintMapping constraintMapping = new ConstraintMapping();
        constraintMapping.setConstraint(constraint);
        constraintMapping.setPathSpec("/readyapi/*");
        return constraintMapping;
    }

}
