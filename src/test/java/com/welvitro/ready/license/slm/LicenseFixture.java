package com.welvitro.ready.license.slm;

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

import java.nio.file.Files;

import slmserver.LocalLicenseServer;

/**
 * A started licence-server stand-in that the client is pointed at, a data folder of its own and the
 * storage bindings the licence module makes.
 */
public class LicenseFixture {
    final LocalLicenseServer server;
    public final int port;
    final FingerprintToken fingerprint;

    public LicenseFixture() throws Exception {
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

    public void close() {
        server.stop();
    }
}
