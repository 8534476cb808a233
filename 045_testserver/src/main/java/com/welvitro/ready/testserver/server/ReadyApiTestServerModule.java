/*
 * Guice module that assembles the test server's object graph. It installs the core, analytics,
 * database and SoapUI modules, and binds recipe parsing, HAR message-exchange logging, timestamp
 * lookup and result handlers. The constructor captures the server properties and the log config
 * file name. configure() first points the "soapui.log4j.config" system property at that file, if
 * it exists, before installing anything. The version constant is computed once, at class
 * initialization.
 */
package com.welvitro.ready.testserver.server;

import com.eviware.soapui.SoapUICoreModule;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.name.Names;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.db.DbModule;
import com.welvitro.ready.recipe.JsonRecipeParser;
import com.welvitro.ready.recipe.parser.RecipeParser;
import com.welvitro.ready.testserver.ExpiredExecutionHandler;
import com.welvitro.ready.testserver.TestStepResultHandler;
import com.welvitro.ready.testserver.log.HarMessageExchangeReader;
import com.welvitro.ready.testserver.log.HarMessageExchangeWriter;
import com.welvitro.ready.testserver.log.MessageExchangeReader;
import com.welvitro.ready.testserver.log.MessageExchangeWriter;
import com.welvitro.ready.testserver.resource.FileTimestampsProvider;
import com.welvitro.ready.testserver.resource.TimestampsProvider;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class ReadyApiTestServerModule extends AbstractModule {

    public static final String READY_API_SERVER_NAME = "ReadyApiTestServer";
    public static final String BUILDINFO_PROPERTIES = "/readyApiTestServerBuildinfo.properties";
    /**
     * This is computed during static initialization. It works because BUILDINFO_PROPERTIES is a
     * compile-time constant, so it is already set when getVersion() reads it.
     */
    public static final String READY_API_SERVER_VERSION = getVersion();
    public static final String LOG_FILE_PROPERTY = "log4j.configuration";

    private String logFileName;
    private Properties properties;

    public ReadyApiTestServerModule(Properties properties){
        this.properties = properties;
        // Falls back to "ready-api-testserver-log4j.xml" when the property is absent. A relative
        // name is resolved against the working directory when setLogProperty() checks it.
        this.logFileName = properties.getProperty(LOG_FILE_PROPERTY, "ready-api-testserver-log4j.xml");
    }

    @Override
    protected void configure() {
        // Runs before the installs below, so the system property is already set when the installed
        // modules configure themselves.
        setLogProperty();

        install(new ReadyApiCoreModule());
        install(new ReadyApiTestServerAnalyticsModule(properties));
        install(new DbModule());
        install(new SoapUICoreModule());
        bind(RecipeParser.class).to(JsonRecipeParser.class).in(Scopes.SINGLETON);
        bind(Boolean.class).annotatedWith(Names.named("commandLine")).toInstance(true);
        // Unscoped, so Guice creates a new FileTimestampsProvider for each injection.
        bind(TimestampsProvider.class).to(FileTimestampsProvider.class);
        bind(MessageExchangeWriter.class).to(HarMessageExchangeWriter.class).in(Scopes.SINGLETON);
        bind(MessageExchangeReader.class).to(HarMessageExchangeReader.class).in(Scopes.SINGLETON);
        bind(TestStepResultHandler.class).in(Scopes.SINGLETON);
        bind(ExpiredExecutionHandler.class).in(Scopes.SINGLETON);
    }

    private void setLogProperty() {
        final File logFile = new File(logFileName);
        if (logFile.exists()){
            System.setProperty("soapui.log4j.config", logFile.getPath());
        }
    }

    /**
     * Prefers the manifest's implementation version and otherwise reads "version" from the
     * build-info resource. Returns "UNKNOWN VERSION" if that value is empty or the resource cannot
     * be read.
     */
    private static String getVersion() {
        String implVersion = ReadyApiTestServerModule.class.getPackage().getImplementationVersion();
        if (implVersion != null) {
            return implVersion;
        }
        // The leading slash makes this an absolute classpath lookup. A missing resource gives
        // null, so Properties.load throws and the catch below returns the fallback.
        try (InputStream in = ReadyApiCoreModule.class.getResourceAsStream(BUILDINFO_PROPERTIES)) {
            Properties properties = new Properties();
            properties.load(in);
            final String version = properties.getProperty("version");
            return StringUtils.isEmpty(version) ? "UNKNOWN VERSION" : version;
        } catch (Exception ignore) {
            return "UNKNOWN VERSION";
        }
    }
}
