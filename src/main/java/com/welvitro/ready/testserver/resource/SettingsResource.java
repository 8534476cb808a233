package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.license.LicenseCheck;
import com.welvitro.ready.testserver.models.ServerSettings;
import com.welvitro.ready.testserver.server.ConfigurationUpdatedMessage;

import java.io.File;
import java.io.IOException;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The server settings that an admin may change at run time; changes are written back to the
 * configuration file and announced on the event bus.
 */
@Path("/v1/settings")
@Singleton
@RolesAllowed("ADMIN")
@LicenseCheck
public class SettingsResource {

    private final TestServerConfiguration configuration;
    private final String configFilePath;

    @Inject
    public SettingsResource(TestServerConfiguration configuration, @Named("configFilePath") String configFilePath) {
        this.configuration = configuration;
        this.configFilePath = configFilePath;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public ServerSettings getSettings() {
        return new ServerSettings()
                .numberOfDaysToKeep(configuration.getMaxDaysToKeep())
                .allowedConnectTargets(configuration.getAllowedConnectTargets())
                .allowedFilePaths(configuration.getAllowedFilePaths());
    }

    /**
     * Only the fields present in the body change.
     */
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public ServerSettings updateSettings(ServerSettings settings) throws IOException {
        if (settings.getNumberOfDaysToKeep() != null) {
            configuration.setMaxDaysToKeep(settings.getNumberOfDaysToKeep());
        }
        if (settings.getAllowedConnectTargets() != null) {
            configuration.setAllowedConnectTargets(settings.getAllowedConnectTargets());
        }
        if (settings.getAllowedFilePaths() != null) {
            configuration.setAllowedFilePaths(settings.getAllowedFilePaths());
        }
        configuration.save(new File(configFilePath));
        EventBus.getEventBus().post(new ConfigurationUpdatedMessage());
        return getSettings();
    }
}
