/*
 * Guice module that wires the test server: it installs the core, analytics, database and SoapUI
 * modules, then binds the server properties, a singleton JSON recipe parser, a command-line flag,
 * the version constant and a file-based timestamps provider. Before any of that, configure points
 * SoapUI's log4j config system property at the configured log file, if that file exists. The
 * version is resolved once, when the class loads, from the package manifest or else from a bundled
 * build-info resource.
 */
package com.welvitro.ready.smartest.server;

import com.eviware.soapui.SoapUICoreModule;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.name.Names;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.constants.ReadyApiVersion;
import com.welvitro.ready.db.DbModule;
import com.welvitro.ready.recipe.JsonRecipeParser;
import com.welvitro.ready.recipe.parser.RecipeParser;
import com.welvitro.ready.smartest.resource.FileTimestampsProvider;
import com.welvitro.ready.smartest.resource.TimestampsProvider;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class ReadyApiTestServerModule extends AbstractModule {
    public static final String READY_API_SERVER_NAME = "ReadyApiTestServer";
    public static final String BUILDINFO_PROPERTIES = "/readyApiTestServerBuildinfo.properties";
    public static final String READY_API_SERVER_VERSION = getVersion();

    private Properties properties;
    private String logFileName;

    public ReadyApiTestServerModule(Properties properties) {
        this.properties = properties;
        // When the properties lack log4j.configuration, the name falls back to
        // ready-api-testserver-log4j.xml, resolved against the working directory.
        this.logFileName = properties.getProperty("log4j.configuration", "ready-api-testserver-log4j.xml");
    }

    @Override
    protected void configure() {
        // Runs before any module is installed; if the file is not on disk, the system property
        // keeps whatever value it already had.
        setLogProperty();
        install(new ReadyApiCoreModule());
        install(new ReadyApiTestServerAnalyticsModule());
        install(new DbModule());
        install(new SoapUICoreModule());
        // Exposes the constructor's Properties object itself to anything injecting
        // @Named("serverProperties").
        bind(Properties.class).annotatedWith(Names.named("serverProperties")).toInstance(properties);
        bind(RecipeParser.class).to(JsonRecipeParser.class).in(Scopes.SINGLETON);
        bind(Boolean.class).annotatedWith(Names.named("commandLine")).toInstance(true);
        // Binds the string resolved by getVersion(), which may be the literal "UNKNOWN VERSION".
        bindConstant().annotatedWith(ReadyApiVersion.class).to(READY_API_SERVER_VERSION);
        bind(TimestampsProvider.class).to(FileTimestampsProvider.class);
    }

    private void setLogProperty() {
        File log4jConfig = new File(logFileName);
        if (log4jConfig.exists()) {
            System.setProperty("soapui.log4j.config", log4jConfig.getPath());
        }
    }

    /**
     * Manifest Implementation-Version wins when present; otherwise the "version" key of the
     * build-info resource is used. A missing resource gives a null stream, so load throws and the
     * catch returns "UNKNOWN VERSION", the same result as an empty value.
     */
    private static String getVersion() {
        String implVersion = ReadyApiTestServerModule.class.getPackage().getImplementationVersion();
        if (implVersion != null) {
            return implVersion;
        }

        try (InputStream buildinfoStream = ReadyApiCoreModule.class.getResourceAsStream(BUILDINFO_PROPERTIES)) {
            Properties buildinfo = new Properties();
            buildinfo.load(buildinfoStream);
            String version = buildinfo.getProperty("version");
            if (StringUtils.isEmpty(version)) {
                return "UNKNOWN VERSION";
            } else {
                return version;
            }
        } catch (Exception e) {
            return "UNKNOWN VERSION";
        }
    }
}
