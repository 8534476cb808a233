/*
 * Jersey application setup for the test server: it enables multipart request bodies, registers the
 * recipe execution resource definition, and scans the resource package and the Swagger JAX-RS
 * listing package for further providers.
 */
package com.welvitro.ready.smartest.server;

import com.welvitro.ready.smartest.resource.RecipeExecuteResource;
import com.welvitro.ready.smartest.resource.RecipeExecuteResourceDefinition;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

public class ReadyApiTestServerApplication extends ResourceConfig {

    public ReadyApiTestServerApplication() {
        register(MultiPartFeature.class);
        register(RecipeExecuteResourceDefinition.class);
        packages(RecipeExecuteResource.class.getPackage().getName(), "jersey.config.server.provider.packages", "io.swagger.jaxrs.listing");
    }

}
