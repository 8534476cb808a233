package com.welvitro.ready.testserver.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netflix.governator.guice.LifecycleInjector;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.testserver.TestEngineDatabase;
import com.welvitro.ready.testserver.ValidFilePaths;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.health.TestServerHealthCheck;
import com.welvitro.ready.testserver.license.ReadyAPITestServerLicenseInitializerModule;
import com.welvitro.ready.testserver.models.ServerSettings;

import io.dropwizard.configuration.FileConfigurationSourceProvider;
import io.dropwizard.configuration.YamlConfigurationFactory;
import io.dropwizard.jackson.Jackson;
import io.dropwizard.jersey.validation.Validators;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.BadRequestException;

import org.jdbi.v3.core.Jdbi;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdminResourcesTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void settingsAreSavedToTheYamlAndWidenTheAllowedFilePaths() throws Exception {
        File yaml = dir.newFile("readyapi-testengine.yaml");
        Files.write(yaml.toPath(), "maxDaysToKeep: -1\nallowedFilePaths: []\n".getBytes(StandardCharsets.UTF_8));
        TestServerConfiguration configuration = new TestServerConfiguration();
        new ValidFilePaths(configuration);
        File data = dir.newFolder("data");
        assertFalse(ValidFilePaths.isValidFilePath(new File(data, "a.xml").getPath(), false));

        SettingsResource resource = new SettingsResource(configuration, yaml.getPath());
        ServerSettings settings = new ServerSettings().numberOfDaysToKeep(30).addAllowedFilePathsItem(data.getPath());
        assertEquals(Integer.valueOf(30), resource.updateSettings(settings).getNumberOfDaysToKeep());

        String saved = new String(Files.readAllBytes(yaml.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("maxDaysToKeep: 30"));
        assertTrue(saved, saved.contains(data.getPath()));
        assertTrue(ValidFilePaths.isValidFilePath(new File(data, "a.xml").getPath(), false));
    }

    @Test
    public void settingsSavedWithoutRetentionLimitsLoadAtTheNextStart() throws Exception {
        File yaml = dir.newFile("readyapi-testengine.yaml");
        Files.write(yaml.toPath(), "database:\n  driverClass: org.h2.Driver\n  url: jdbc:h2:mem:settings\nallowedFilePaths: []\n"
                .getBytes(StandardCharsets.UTF_8));
        new SettingsResource(new TestServerConfiguration(), yaml.getPath())
                .updateSettings(new ServerSettings().addAllowedFilePathsItem(dir.getRoot().getPath()));

        // the save wrote both limits as null; the start reads the yaml through Dropwizard's factory
        TestServerConfiguration loaded = new YamlConfigurationFactory<>(TestServerConfiguration.class, Validators.newValidator(),
                Jackson.newObjectMapper(), "dw").build(new FileConfigurationSourceProvider(), yaml.getPath());
        assertNull(loaded.getMaxDaysToKeep());
        assertNull(loaded.getMaxJobsToKeep());
    }

    @Test
    public void auditLogFiltersByUserAndOnlyTakesASortDirection() throws Exception {
        Jdbi jdbi = TestEngineDatabase.migrate(dir.getRoot());
        UserStorageDBI users = new UserStorageDBI(jdbi);
        users.saveUser("boss", "secret1", true);
        AuditStorageDBI audit = new AuditStorageDBI(jdbi);
        audit.addEvent(AuditEvent.createServerStartEvent());
        audit.addEvent(AuditEvent.createUserDeletedEvent("boss", "anna"));

        AuditLogResource resource = new AuditLogResource(audit);
        assertEquals(2, resource.getAuditLog(null, Optional.empty(), Optional.empty(), "asc").size());
        List<AuditEvent> byBoss = resource.getAuditLog("boss", Optional.empty(), Optional.empty(), "DESC");
        assertEquals(1, byBoss.size());
        assertEquals("anna", byBoss.get(0).getEventData().get(AuditEvent.TARGET_USER));
        try {
            resource.getAuditLog(null, Optional.empty(), Optional.empty(), "DESC; DROP TABLE users");
            fail();
        } catch (BadRequestException expected) {
        }
        assertTrue(new TestServerHealthCheck(jdbi).execute().isHealthy());
    }

    @Test
    public void uploadedLicenceIsReadAsTheTestEngineKeyAndARefusalIsABadRequest() throws Exception {
        Jdbi jdbi = TestEngineDatabase.migrate(dir.getRoot());
        // the licence bindings of the server's start
        LicenseResource resource = LifecycleInjector.builder()
                .withBootstrapModule(new ReadyAPITestServerLicenseInitializerModule())
                .withModules(new ReadyApiCoreModule(), binder -> {
                    binder.bind(Jdbi.class).toInstance(jdbi);
                    binder.bind(TestServerConfiguration.class).toInstance(new TestServerConfiguration());
                })
                .build().createInjector().getInstance(LicenseResource.class);
        try {
            resource.installLicense(null, new ByteArrayInputStream("not a licence".getBytes(StandardCharsets.UTF_8)));
            fail("the licensing stand-in refuses every key");
        } catch (BadRequestException refused) {
            // the module is found by the file's name; reading the key is what fails
            assertTrue(refused.getMessage(), refused.getMessage().startsWith("Could not read the license file."));
        }
    }
}
