package com.welvitro.ready.license.slm;

import com.auth0.jwt.JWT;
import com.google.inject.Guice;
import com.google.inject.name.Names;
import com.welvitro.ready.license.slm.storage.FileBasedTokenStorage;
import com.welvitro.ready.license.slm.storage.PathProvider;
import com.welvitro.ready.license.slm.storage.ReadyApiExternalPathProvider;
import com.welvitro.ready.license.slm.storage.ReadyApiPathProvider;
import com.welvitro.ready.license.slm.storage.SlmDataStorage;
import com.welvitro.ready.license.slm.storage.service.SlmDataStorageService;
import com.welvitro.ready.license.slm.storage.service.impl.DefaultSlmDataStorageService;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;
import com.welvitro.ready.license.slm.tokens.external.ExternalDataTokenStorage;
import com.welvitro.ready.license.slm.tokens.license.DefaultLicenseToken;

import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import slmserver.LocalLicenseServer;

/**
 * A started licence-server stand-in that the client is pointed at, a data folder of its own, the
 * storage bindings the licence module makes, and licence tokens signed by the stand-in.
 */
class LicenseFixture {
    final LocalLicenseServer server;
    final int port;
    final FingerprintToken fingerprint;

    LicenseFixture() throws Exception {
        String home = Files.createTempDirectory("slm-home").toString();
        System.setProperty("user.home", home);
        System.setProperty("java.util.prefs.userRoot", home);
        server = new LocalLicenseServer(0);
        server.start();
        port = server.getPort();
        for (String setting : new String[]{"licenseApi", "licensePortal"}) {
            System.setProperty(setting + "Host", "http://localhost");
            System.setProperty(setting + "Port", String.valueOf(port));
        }
        System.setProperty("licenseMacAddressProbeHost", "localhost");
        System.setProperty("licenseMacAddressProbePort", String.valueOf(port));
        Guice.createInjector(binder -> {
            binder.bind(PathProvider.class).to(ReadyApiPathProvider.class);
            binder.bind(PathProvider.class).annotatedWith(Names.named("external-path-provider")).to(ReadyApiExternalPathProvider.class);
            binder.bind(SlmDataStorageService.class).to(DefaultSlmDataStorageService.class);
            binder.requestStaticInjection(FileBasedTokenStorage.class, ExternalDataTokenStorage.class, SlmDataStorage.class);
        });
        fingerprint = FingerprintToken.createToken("host-uuid", () -> "1.0");
    }

    /**
     * A licence token for this machine, as the server would sign it; pingInterval null leaves the
     * claim out.
     */
    DefaultLicenseToken licenseToken(Integer pingInterval) throws Exception {
        var token = JWT.create().withIssuedAt(Date.from(Instant.now().minusSeconds(60))).withExpiresAt(Date.from(Instant.now().plusSeconds(3600)))
                .withClaim("userId", "user")
                .withClaim("license", Map.of("licenseNumber", "L-1", "expirationDate", LocalDate.now().plusDays(30).toString(),
                        "type", "FIXED", "model", "SUBSCRIPTION"))
                .withClaim("clientSignature", Map.of("uuid", fingerprint.getUuid(), "machineName", fingerprint.getMachineName()));
        if (pingInterval != null) {
            token.withClaim("pingInterval", pingInterval);
        }
        return new DefaultLicenseToken(LocalLicenseServer.sign(token), fingerprint);
    }

    void close() {
        server.stop();
    }
}
