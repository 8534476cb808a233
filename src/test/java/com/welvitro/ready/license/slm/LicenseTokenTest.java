package com.welvitro.ready.license.slm;

import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.auth.AuthTokenStorage;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;
import com.welvitro.ready.license.slm.tokens.license.DefaultLicenseToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

/**
 * Token storage and the licence token rules that the licence updates rest on.
 */
public class LicenseTokenTest {
    private static LicenseFixture fixture;

    @BeforeClass
    public static void startServer() throws Exception {
        fixture = new LicenseFixture();
    }

    @AfterClass
    public static void stopServer() {
        fixture.close();
    }

    @Test
    public void authTokenIsStoredEncryptedAndReadBack() throws Exception {
        AuthTokenStorage storage = new AuthTokenStorage();
        storage.lock(true);
        storage.save(AuthToken.createToken("{\"token\":\"secret-token\",\"type\":\"api\",\"username\":\"user\"}"));
        storage.unlock();

        byte[] stored = Files.readAllBytes(ReadyApiPaths.readyApiDataDir().resolve("authorization.dat"));
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("secret-token"));
        storage.lock(false);
        AuthToken loaded = storage.load();
        storage.unlock();
        assertEquals("secret-token", loaded.getToken());
        assertEquals("user", loaded.getUsername());
    }

    @Test
    public void pingIntervalComesFromTheTokenAndDefaultsByKind() throws Exception {
        assertEquals(300, fixture.licenseToken(300).getPingInterval());
        assertEquals(-2, fixture.licenseToken(null).getPingInterval());
        assertEquals(60, new DefaultLicenseToken().getPingInterval());
    }

    @Test
    public void licenseTokenOfAnotherMachineIsRefused() throws Exception {
        String rawToken = fixture.licenseToken(300).toString();
        FingerprintToken otherMachine = FingerprintToken.createToken("other-uuid", () -> "1.0");
        assertThrows(InvalidLicenseTokenException.class, () -> new DefaultLicenseToken(rawToken, otherMachine));
    }
}
