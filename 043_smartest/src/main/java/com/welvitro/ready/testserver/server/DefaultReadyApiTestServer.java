/*
 * Builds, runs and shuts down the embedded Jetty server for the test server. The constructor reads
 * the HTTP and HTTPS ports and the external-access flag from Properties. startServer then adds a
 * connector for each positive port, mounts the Jersey application and Swagger config servlets
 * under /v1, and installs Basic authentication. It starts Jetty, installs a security policy and
 * security manager, and blocks in join until the server stops. HTTPS uses either a bundled key
 * store or an imported certificate that is decrypted into a temporary file, which stopServer
 * deletes.
 */
package com.welvitro.ready.testserver.server;

import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.smartest.CertificateImport;
import com.welvitro.ready.smartest.EncryptionHandler;
import com.welvitro.ready.smartest.ReadyApiTestServerSecurityManager;
import com.welvitro.ready.smartest.Users;

import io.swagger.jersey.config.JerseyJaxrsConfig;

import java.io.File;
import java.io.FileInputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URI;
import java.security.KeyStore;
import java.security.Policy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.glassfish.jersey.servlet.ServletContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultReadyApiTestServer implements ReadyApiTestServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultReadyApiTestServer.class);

    /**
     * Password for the bundled default key store; only useDefaultCertificate uses it.
     */
    private static final String KEY_STORE_PASSWORD = "!mysticServerSecret!";
    /**
     * A relative name, so the default key store is looked up against the process working
     * directory.
     */
    private static final String KEY_STORE_FILE_NAME = "ready-api-testserver.keystore";
    private static final String CONTEXT_PATH = "/v1";
    public static final String HTTPS_PORT_PROPERTY = "server.port.https";
    /**
     * Older key for the HTTPS port, read only when server.port.https is absent. For example,
     * server.port=8443 alone gives httpsPort 8443 and httpPort 0.
     */
    public static final String HTTPS_PORT_LEGACY_PROPERTY = "server.port";
    public static final String HTTP_PORT_PROPERTY = "server.port.http";

    private int httpsPort;
    private int httpPort;
    private Server jettyServer;
    private File keyStoreFile;
    private EncryptionHandler encryptionHandler = new EncryptionHandler();
    private Users users;
    private boolean allowExternalRequests;
    private Properties properties;
    private final ReadyApiTestServerSecurityManager securityManager;

    public DefaultReadyApiTestServer(Users users, Properties properties,
                                     ReadyApiTestServerSecurityManager securityManager) {
        this.users = users;
        this.properties = properties;
        this.securityManager = securityManager;
        loadSettings(properties);
    }

    private void loadSettings(Properties properties) {
        // A missing port property gives 0, which startServer treats as turned off; a value that is
        // not a number throws NumberFormatException out of the constructor.
        httpPort = Integer.parseInt(properties.getProperty(HTTP_PORT_PROPERTY, "0"));
        httpsPort = Integer.parseInt(properties.getProperty(HTTPS_PORT_PROPERTY,
                properties.getProperty(HTTPS_PORT_LEGACY_PROPERTY, "0")));
        // Any value other than a case-insensitive "true" keeps both connectors bound to localhost.
        allowExternalRequests = Boolean.parseBoolean(properties.getProperty("allow.external.requests", "false"));
    }

    public boolean startServer() {
        jettyServer = new Server();

        HttpConfiguration httpConfig = createHttpConfiguration();

        // Only positive ports get a connector, so negative values are skipped just like 0.
        if (httpPort > 0) {
            jettyServer.addConnector(createHttpConnector(httpConfig));
        }
        if (httpsPort > 0) {
            jettyServer.addConnector(createHttpsConnector(httpConfig));
        }

        // If neither port is configured there is nothing to listen on, so startup stops before any
        // servlet setup.
        if (jettyServer.getConnectors().length == 0) {
            LOGGER.error("Couldn't start Ready! API TestServer! No http or https ports defined in configuration file.");
            return false;
        }

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath(CONTEXT_PATH);

        // Init orders 1 and 2 make the Jersey application servlet start before the Swagger config
        // servlet.
        registerApplicationServlet(context, 1);
        registerJerseyConfigServlet(context, 2);

        // configureSecurity may end the process when no users exist, so it runs before Jetty is
        // started.
        configureSecurity(context);

        jettyServer.setHandler(context);

        try {
            jettyServer.start();
            collectServerUris(jettyServer);
            // URIs are read after start so that getLocalPort reports the port actually bound.
            for (URI uri : collectServerUris(jettyServer)) {
                LOGGER.info("Ready! API TestServer listening at: {}", uri);
            }
            if (!allowExternalRequests) {
                LOGGER.info("Allowing connections from localhost only. This setting can be changed in the configuration file.");
            }

            // The policy and security manager are installed only after start has succeeded, so
            // Jetty's own setup runs without them.
            Policy.setPolicy(new ReadyApiTestServerSecurityPolicy(properties));
            System.setSecurityManager(securityManager);

            // join blocks until the server stops; true is returned only after that.
            jettyServer.join();
            return true;
        } catch (BindException ioe) {
            LOGGER.error("Couldn't start Ready! API TestServer! Port {} already in use. It can be changed in the configuration file.", describePorts());
            return false;
        } catch (Exception e) {
            LOGGER.error("Couldn't start Ready! API TestServer!", e);
            return false;
        } finally {
            // Whatever happened, the server is stopped and destroyed; an error while stopping is
            // ignored so that destroy still runs.
            try {
                jettyServer.stop();
            } catch (Exception e) {
            }
            jettyServer.destroy();
        }
    }

    private List<URI> collectServerUris(Server server) {
        List<URI> uris = new ArrayList<>();
        for (Connector connector : server.getConnectors()) {
            if (connector instanceof NetworkConnector) {
                // Each NetworkConnector gets a URI built with the first ContextHandler found,
                // which supplies the /v1 path.
                URI uri = buildConnectorUri((NetworkConnector) connector,
                        server.getChildHandlerByClass(ContextHandler.class));
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        return uris;
    }

    private URI buildConnectorUri(NetworkConnector connector, ContextHandler contextHandler) {
        try {
            // An SSL connection factory reports a protocol name starting with SSL-, which selects
            // https; any other factory gives http.
            String scheme = connector.getDefaultConnectionFactory().getProtocol().startsWith("SSL-") ? "https" : "http";
            String host = connector.getHost();
            if (contextHandler != null && contextHandler.getVirtualHosts() != null && contextHandler.getVirtualHosts().length > 0) {
                host = contextHandler.getVirtualHosts()[0];
            }
            // A connector with no host listens on all interfaces, so the local address is shown
            // instead.
            if (host == null) {
                host = InetAddress.getLocalHost().getHostAddress();
            }
            String path = contextHandler == null ? null : contextHandler.getContextPath();
            if (path == null) {
                path = "/";
            }
            // Any failure only drops this log entry: null is returned and the connector is left
            // out of the list.
            return new URI(scheme, null, host, connector.getLocalPort(), path, null, null);
        } catch (Exception e) {
            LOGGER.warn("Error getting server URI", e);
        }

        return null;
    }

    /**
     * For example, HTTP 8080 and HTTPS 8443 give "8080 or 8443"; with only HTTPS set, its port
     * alone is given.
     */
    private String describePorts() {
        if (httpPort != 0) {
            if (httpsPort != 0) {
                return String.format("%d or %d", httpPort, httpsPort);
            } else {
                return String.valueOf(httpPort);
            }
        } else {
            return String.valueOf(httpsPort);
        }
    }

    private HttpConfiguration createHttpConfiguration() {
        HttpConfiguration httpConfig = new HttpConfiguration();

        // The HTTPS port is stored in the shared configuration, which the HTTPS connector copies;
        // it is 0 when HTTPS is off.
        httpConfig.setSecurePort(httpsPort);
        httpConfig.setOutputBufferSize(32768);
        return httpConfig;
    }

    private ServerConnector createHttpConnector(HttpConfiguration httpConfig) {
        LOGGER.warn("********************************************************************************");
        LOGGER.warn("* WARNING! You are using unencrypted http which can be intercepted and read by an attacker.");
        LOGGER.warn("* Disable http in the property file");
        LOGGER.warn("********************************************************************************");
        ServerConnector http = new ServerConnector(jettyServer, new HttpConnectionFactory(httpConfig));
        // Binding to localhost keeps the port out of reach of other hosts unless external requests
        // are allowed.
        if (!allowExternalRequests) {
            http.setHost("localhost");
        }

        http.setPort(httpPort);

        return http;
    }

    private ServerConnector createHttpsConnector(HttpConfiguration httpConfig) {
        // A copy of the shared configuration, so the SecureRequestCustomizer applies only to HTTPS
        // requests.
        HttpConfiguration https = new HttpConfiguration(httpConfig);
        https.addCustomizer(new SecureRequestCustomizer());

        SslContextFactory sslContextFactory = new SslContextFactory();

        // The imported certificate is used only when both its encrypted key store and its
        // encrypted password file exist. Otherwise, or if loading fails, the bundled default is
        // used, and it overrides the path and password set before the failure.
        if (!CertificateImport.CERTIFICATE_FILE.exists() || !CertificateImport.CERTIFICATE_PASSWORD_FILE.exists()) {
            useDefaultCertificate(sslContextFactory);
        } else {
            try {
                loadImportedCertificate(sslContextFactory);
            } catch (Exception e) {
                LOGGER.error("Couldn't read certificate info - using default!", e);
                useDefaultCertificate(sslContextFactory);
            }
        }

        // SSL sits on top of HTTP/1.1: the SSL factory decrypts traffic and passes it to the
        // protocol named "http/1.1", which is the HttpConnectionFactory that follows.
        ServerConnector https13 = new ServerConnector(jettyServer,
                new SslConnectionFactory(sslContextFactory, "http/1.1"),
                new HttpConnectionFactory(https));

        https13.setPort(httpsPort);
        if (!allowExternalRequests) {
            https13.setHost("localhost");
        }
        return https13;
    }

    private void useDefaultCertificate(SslContextFactory sslContextFactory) {
        LOGGER.warn("********************************************************************************");
        LOGGER.warn("* WARNING! You are using the default server certificate, which means that traffic, including credentials,  can be intercepted and read by an attacker.");
        LOGGER.warn("* Import your own SSL certificate by running this script with the --importcert option!");
        LOGGER.warn("********************************************************************************");

        sslContextFactory.setKeyStorePath(KEY_STORE_FILE_NAME);
        sslContextFactory.setKeyStorePassword(KEY_STORE_PASSWORD);
    }

    private void loadImportedCertificate(SslContextFactory sslContextFactory) throws Exception {
        // The decrypted key store goes into a temporary file that is deleted when the JVM exits;
        // keeping it in the field lets stopServer delete it sooner.
        keyStoreFile = File.createTempFile("ready", ".dat");
        keyStoreFile.deleteOnExit();
            // UserPreferences supplies the key data that decrypts both certificate files.
            String keyData = new UserPreferences().getKeyData();

        encryptionHandler.copyFromEncryptedFile(CertificateImport.CERTIFICATE_FILE, keyStoreFile, keyData);
        sslContextFactory.setKeyStorePath(keyStoreFile.getAbsolutePath());

        String keyStorePassword = encryptionHandler.readStringFromEncryptedFile(CertificateImport.CERTIFICATE_PASSWORD_FILE, keyData);
        sslContextFactory.setKeyStorePassword(keyStorePassword);
        // The key store type is not stored with the certificate, so it is found by trying the
        // known types.
        sslContextFactory.setKeyStoreType(detectKeyStoreType(keyStoreFile, keyStorePassword));
    }

    private String detectKeyStoreType(File keyStoreFile, String keyStorePassword) {
        // Tries each type in CertificateImport.KEY_STORE_TYPES in order and returns the first one
        // that loads with the password. If the password is wrong, every type fails and an
        // IllegalStateException is thrown, which createHttpsConnector catches to fall back to the
        // default certificate.
        for (String keyStoreType : CertificateImport.KEY_STORE_TYPES) {
            try {
                try (FileInputStream inputStream = new FileInputStream(keyStoreFile) ) {
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    keyStore.load(inputStream, keyStorePassword.toCharArray());
                    return keyStoreType;
                }
            } catch (Exception e) {
                // ignore this type and try next one
                continue;
            }
        }

        throw new IllegalStateException("Type of imported key store could not be determined!");
    }

    private void configureSecurity(ServletContextHandler context) {
        Properties usersMap = users.getUsers();
        // With no users nobody could authenticate, so the process exits with an error message
        // instead.
        if (usersMap.size() < 1) {
            exitWithoutUsers();
        }

        BasicAuthSecurityHandler securityHandler = new BasicAuthSecurityHandler(usersMap);
        context.setSecurityHandler(securityHandler);
        jettyServer.setHandler(context);
    }

    private void exitWithoutUsers() {
        exitWithError("No users defined! Run the server with the option --adduser to add a user and password");
    }

    private void exitWithError(String message) {
        // The security manager is told to permit exiting before System.exit is called.
        securityManager.allowExit();

        System.err.println(message);
        System.exit(-1);
    }

    public boolean stopServer() {
        // The server was never started or has already been stopped, so there is nothing to do.
        if (jettyServer == null) {
            return false;
        }

        try {
            jettyServer.stop();

            // the temporary key store file only exists when an imported certificate was loaded
            if (keyStoreFile != null && keyStoreFile.exists()) {
                if (!keyStoreFile.delete()) {
                    LOGGER.warn("Couldn't delete key store file {}", keyStoreFile.getAbsolutePath());
                }
            }

            return true;
        } catch (Exception e) {
            LOGGER.error("Couldn't stop Ready! API TestServer: " + e.getMessage());
            return false;
        } finally {
            // destroy and clearing the field run even when stop fails, so a second stopServer call
            // returns false.
            jettyServer.destroy();
            jettyServer = null;
        }
    }

    private void registerApplicationServlet(ServletContextHandler context, int initOrder) {
        // Jersey serves every path under /v1 through the application class named below.
        ServletHolder jerseyServlet = context.addServlet(ServletContainer.class, "/*");

        jerseyServlet.setInitParameter("javax.ws.rs.Application",
                "com.welvitro.ready.smartest.server.ReadyApiTestServerApplication");
        jerseyServlet.setInitOrder(initOrder);
    }

    private void registerJerseyConfigServlet(ServletContextHandler context, int initOrder) {
        ServletHolder jerseyConfigServlet = context.addServlet(JerseyJaxrsConfig.class, "/api/*");

        jerseyConfigServlet.setInitParameter("api.version", "1.0.0");
        jerseyConfigServlet.setInitOrder(initOrder);
    }

}
