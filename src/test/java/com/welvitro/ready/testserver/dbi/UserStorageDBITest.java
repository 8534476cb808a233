package com.welvitro.ready.testserver.dbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvitro.ready.testserver.TestEngineDatabase;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.server.BasicAuthAuthenticator;
import com.welvitro.ready.testserver.server.BasicAuthorizer;
import com.welvitro.ready.testserver.server.TokenAuthenticator;

import io.dropwizard.auth.basic.BasicCredentials;

import org.jdbi.v3.core.statement.UnableToExecuteStatementException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserStorageDBITest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private UserStorageDBI users;

    @Before
    public void setUp() throws Exception {
        users = new UserStorageDBI(TestEngineDatabase.migrate(dir.getRoot()));
    }

    @Test
    public void basicAuthChecksTheBcryptHashAndRoles() {
        users.saveUser("anna", "secret1", false);
        users.saveUser("boss", "secret2", true);
        assertTrue(users.getUserByName("anna").getPassword().startsWith("BCRYPT:$2a$"));

        BasicAuthAuthenticator authenticator = new BasicAuthAuthenticator(users);
        UserDAO anna = authenticator.authenticate(new BasicCredentials("anna", "secret1")).orElseThrow();
        assertFalse(authenticator.authenticate(new BasicCredentials("anna", "wrong")).isPresent());
        assertFalse(authenticator.authenticate(new BasicCredentials("nobody", "secret1")).isPresent());

        BasicAuthorizer authorizer = new BasicAuthorizer();
        assertTrue(authorizer.authorize(anna, "USER"));
        assertFalse(authorizer.authorize(anna, "ADMIN"));
        assertTrue(authorizer.authorize(users.getUserByName("boss"), "ADMIN"));
    }

    @Test
    public void duplicateNameHitsTheUniqueConstraintUntilTheUserIsDeleted() {
        users.saveUser("anna", "secret1", false);
        try {
            users.saveUser("anna", "secret2", false);
            fail();
        } catch (UnableToExecuteStatementException e) {
            assertTrue(e.getMessage().toLowerCase().contains("ux_users_username_end_time"));
        }
        assertEquals(1, users.deleteUser("anna"));
        assertNull(users.getUserByName("anna"));
        assertEquals(0, users.getUserCount());
        users.saveUser("anna", "secret2", true);
        assertTrue(users.isUserAdmin("anna"));
    }

    @Test
    public void bearerTokensBelongToTheirUser() {
        long id = users.saveUser("anna", "secret1", false);
        users.storeToken(id, "t1");
        users.storeToken(id, "t2");
        TokenAuthenticator authenticator = new TokenAuthenticator(users);
        assertEquals("anna", authenticator.authenticate("t1").orElseThrow().getName());
        assertEquals(0, users.deleteToken(id + 1, "t1"));
        assertEquals(1, users.deleteToken(id, "t1"));
        assertFalse(authenticator.authenticate("t1").isPresent());
        users.deleteAllUserTokens(id);
        assertFalse(authenticator.authenticate("t2").isPresent());
    }
}
