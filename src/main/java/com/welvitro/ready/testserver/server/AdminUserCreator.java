package com.welvitro.ready.testserver.server;

import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.util.SecureRandomString;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the admin account when the server has no users, and restores it on request. Without a
 * given password a random one is made and written to a file in the home directory.
 */
public class AdminUserCreator {

    private static final Logger logger = LoggerFactory.getLogger(AdminUserCreator.class);
    public static final String ADMIN_USER_NAME = "admin";
    public static final String PASSWORD_FILE_NAME = "testengine-admin-password.txt";

    private final UserStorageDBI userStorage;
    private final Path homeDir;

    public AdminUserCreator(UserStorageDBI userStorage, Path homeDir) {
        this.userStorage = userStorage;
        this.homeDir = homeDir;
    }

    public void maybeResetAdminUser(boolean reset, String password) throws IOException {
        if (!reset && userStorage.getUserCount() > 0) {
            return;
        }
        String adminPassword = password != null ? password : newRandomPassword();
        if (userStorage.getUserByName(ADMIN_USER_NAME) == null) {
            userStorage.saveUser(ADMIN_USER_NAME, adminPassword, true);
            logger.info("Created the admin account '{}'", ADMIN_USER_NAME);
        } else {
            userStorage.updateUser(ADMIN_USER_NAME, adminPassword, true);
            logger.info("Restored the admin account '{}'", ADMIN_USER_NAME);
        }
    }

    private String newRandomPassword() throws IOException {
        String password = SecureRandomString.generate();
        Path file = homeDir.resolve(PASSWORD_FILE_NAME);
        Files.createDirectories(homeDir);
        Files.write(file, password.getBytes(StandardCharsets.UTF_8));
        logger.info("The admin password was written to {}", file);
        return password;
    }
}
