package com.welvitro.ready.license.slm;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.auth.AuthTokenStorage;
import com.welvitro.ready.license.slm.tokens.license.DefaultLicenseToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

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
    public void licenseTokenNotSignedByTheLicenseServerIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        RSAPrivateKey otherKey = (RSAPrivateKey) generator.generateKeyPair().getPrivate();
        String rawToken = JWT.create().withKeyId("sbl-v1").withExpiresAt(Date.from(Instant.now().plusSeconds(3600)))
                .withClaim("userId", "user")
                .withClaim("license", Map.of("licenseNumber", "L-1", "expirationDate", LocalDate.now().plusDays(30).toString(),
                        "type", "FIXED", "model", "SUBSCRIPTION"))
                .withClaim("clientSignature", Map.of("uuid", fixture.fingerprint.getUuid(), "machineName", fixture.fingerprint.getMachineName()))
                .sign(Algorithm.RSA256(null, otherKey));
        assertThrows(InvalidLicenseTokenException.class, () -> new DefaultLicenseToken(rawToken, fixture.fingerprint));
    }
}
