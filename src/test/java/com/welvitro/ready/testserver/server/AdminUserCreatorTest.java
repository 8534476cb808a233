package com.welvitro.ready.testserver.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvitro.ready.testserver.TestEngineDatabase;
import com.welvitro.ready.testserver.dbi.UserStorageDBI;

import io.dropwizard.auth.basic.BasicCredentials;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdminUserCreatorTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private UserStorageDBI users;
    private Path home;

    @Before
    public void setUp() throws Exception {
        users = new UserStorageDBI(TestEngineDatabase.migrate(dir.newFolder("data")));
        home = dir.getRoot().toPath().resolve("home");
    }

    private boolean login(String password) {
        return new BasicAuthAuthenticator(users).authenticate(new BasicCredentials("admin", password)).isPresent();
    }

    @Test
    public void firstStartCreatesTheAdminWithARandomPasswordInTheHomeFolder() throws Exception {
        new AdminUserCreator(users, home).maybeResetAdminUser(false, null);
        String password = new String(Files.readAllBytes(home.resolve(AdminUserCreator.PASSWORD_FILE_NAME)), StandardCharsets.UTF_8);
        assertTrue(login(password));
        assertTrue(users.isUserAdmin("admin"));

        // later starts leave the account alone
        new AdminUserCreator(users, home).maybeResetAdminUser(false, "other1");
        assertTrue(login(password));
    }

    @Test
    public void resetRestoresTheAdminRoleAndPassword() throws Exception {
        users.saveUser("admin", "forgotten", false);
        users.saveUser("anna", "secret1", false);
        new AdminUserCreator(users, home).maybeResetAdminUser(true, "newpass1");
        assertTrue(login("newpass1"));
        assertFalse(login("forgotten"));
        assertTrue(users.isUserAdmin("admin"));

        users.deleteUser("admin");
        new AdminUserCreator(users, home).maybeResetAdminUser(true, "again12");
        assertTrue(login("again12"));
        assertEquals(2, users.getUserCount());
    }
}
