package com.welvitro.ready.testserver.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Injector;
import com.netflix.governator.guice.LifecycleInjector;
import com.welvitro.ready.testserver.TestEngineDatabase;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.license.LicenseFilter;
import com.welvitro.ready.testserver.license.ReadyAPITestServerLicenseInitializerModule;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.models.Token;
import com.welvitro.ready.testserver.server.BasicAuthAuthenticator;
import com.welvitro.ready.testserver.server.TokenAuthenticator;
import com.welvitro.ready.testserver.util.LicenseUtils;

import io.dropwizard.auth.basic.BasicCredentials;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.WebApplicationException;

import org.jdbi.v3.core.Jdbi;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserResourceTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private UserStorageDBI users;
    private UserResource resource;
    private LicenseUtils licenseUtils;
    private UserDAO boss;
    private UserDAO anna;

    @Before
    public void setUp() throws Exception {
        Jdbi jdbi = TestEngineDatabase.migrate(dir.getRoot());
        users = new UserStorageDBI(jdbi);
        // the licence services as the server's bootstrap module creates them: no licence is installed
        Injector injector = LifecycleInjector.builder()
                .withBootstrapModule(new ReadyAPITestServerLicenseInitializerModule())
                .withModules(binder -> binder.bind(TestServerConfiguration.class).toInstance(new TestServerConfiguration()))
                .build().createInjector();
        licenseUtils = injector.getInstance(LicenseUtils.class);
        resource = new UserResource(users, new AuditStorageDBI(jdbi), licenseUtils);
        users.saveUser("boss", "secret1", true);
        users.saveUser("anna", "secret2", false);
        boss = users.getUserByName("boss");
        anna = users.getUserByName("anna");
    }

    private static UserDAO body(String name, String password, Boolean admin) {
        UserDAO user = new UserDAO(0, name, password, false, null);
        user.setAdmin(admin);
        return user;
    }

    private static void assertStatus(int status, Runnable call) {
        try {
            call.run();
            fail();
        } catch (WebApplicationException e) {
            assertEquals(status, e.getResponse().getStatus());
        }
    }

    @Test
    public void withoutALicenceTheLicenceCheckAnswers403AndOnlyAdminsReadUsers() {
        assertTrue(licenseUtils.hasNoActiveLicense());
        assertStatus(403, () -> new LicenseFilter(licenseUtils).filter(null));
        assertStatus(403, () -> resource.getCurrentUser(anna, "anna"));
        assertEquals(200, resource.getCurrentUser(boss, "anna").getStatus());
        assertStatus(404, () -> resource.getCurrentUser(boss, "nobody"));
    }

    @Test
    public void newUsersAreValidatedAndUnique() {
        assertStatus(422, () -> resource.saveUser(boss, body("a..b", "secret3", false)));
        assertStatus(422, () -> resource.saveUser(boss, body("carl", "short", false)));
        assertEquals(200, resource.saveUser(boss, body("carl", "secret3", null)).getStatus());
        assertStatus(409, () -> resource.saveUser(boss, body("carl", "secret4", false)));
        assertStatus(403, () -> resource.deleteUser(boss, "boss"));
        assertEquals(200, resource.deleteUser(boss, "carl").getStatus());
        assertStatus(404, () -> resource.deleteUser(boss, "carl"));
    }

    @Test
    public void roleChangesKeepThePasswordAndUsersMayNotChangeTheirOwnRole() {
        assertEquals(200, resource.updateUser(boss, "anna", body(null, null, true)).getStatus());
        assertTrue(users.isUserAdmin("anna"));
        assertTrue(new BasicAuthAuthenticator(users).authenticate(new BasicCredentials("anna", "secret2")).isPresent());

        assertStatus(403, () -> resource.updateUser(anna, "anna", body(null, "secret9", false)));
        assertEquals(200, resource.updateUser(anna, "anna", body(null, "secret9", null)).getStatus());
        assertTrue(new BasicAuthAuthenticator(users).authenticate(new BasicCredentials("anna", "secret9")).isPresent());
        UserDAO plain = users.getUserByName("anna");
        plain.setAdmin(false);
        assertStatus(403, () -> resource.updateUser(plain, "boss", body(null, "secret9", null)));
    }

    @Test
    public void apiTokensAuthenticateUntilDeleted() {
        Token token = (Token) resource.createUserToken(anna).getEntity();
        TokenAuthenticator authenticator = new TokenAuthenticator(users);
        assertEquals("anna", authenticator.authenticate(token.getToken()).orElseThrow().getName());
        assertEquals(200, resource.deleteToken(anna, token).getStatus());
        assertStatus(404, () -> resource.deleteToken(anna, token));
        assertTrue(authenticator.authenticate(token.getToken()).isEmpty());
    }
}
