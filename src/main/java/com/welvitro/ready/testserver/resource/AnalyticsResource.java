package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.testserver.config.TestServerConfiguration;

import java.util.Collections;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Tells the web client whether usage statistics may be sent.
 */
@Path("/v1/analytics")
@Singleton
@RolesAllowed("USER")
public class AnalyticsResource {

    private final TestServerConfiguration configuration;

    @Inject
    public AnalyticsResource(TestServerConfiguration configuration) {
        this.configuration = configuration;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Boolean> getAnalyticsSettings() {
        return Collections.singletonMap("usageStatisticsEnabled", configuration.isUsageStatisticsEnabled());
    }
}
