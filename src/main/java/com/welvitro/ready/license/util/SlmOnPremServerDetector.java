/*
 * Detects whether a host runs the SLM on-premises license service, and resolves the base addresses
 * of the license API and portal. isSlmServer asks a Guava LoadingCache keyed by host string. On a
 * miss, checkSlmServer GETs host plus /actuator/info and compares the reported build name with the
 * service name. Each answer, true or false, is kept for 60 seconds after it is loaded.
 * slmOnPremApi and slmOnPremPortal first use a host and port given as system properties. Otherwise
 * they fall back to the floating license server URL from user preferences, but only when the
 * license source is SERVER and detection confirms that URL.
 */
package com.welvitro.ready.license.util;

import com.eviware.soapui.support.preferences.UserPreferences;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlmOnPremServerDetector {
    private static final String ACTUATOR_INFO_PATH = "/actuator/info";
    private static final String SLM_SERVICE_NAME = "slm-enterprise-license-service";
    private static final ObjectMapper objectMapper;
    private static final Logger logger;

    static {
        objectMapper = new ObjectMapper();
        // The actuator payload may carry fields that CheckSlmServerResponse does not declare;
        // ignoring them keeps parsing from failing, since only build.name is read.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        logger = LoggerFactory.getLogger(SlmOnPremServerDetector.class);
    }


    private static final CacheLoader<String, Boolean> loader = new CacheLoader<String, Boolean>() {
        public Boolean load(String key) {
            return checkSlmServer(key);
        }
    };

    /**
     * Keys are the raw host strings, so "H" and "H/" are cached separately even though both are
     * probed at the same stripped URL.
     */
    private static final LoadingCache<String, Boolean> cache = CacheBuilder.newBuilder().expireAfterWrite(60, TimeUnit.SECONDS).build(loader);

    public static boolean isSlmServer(String serverHost) {
        boolean isSlmServer = false;
        try {
            // If the cache reports an ExecutionException, it is logged and the host is treated as
            // not an SLM server.
            isSlmServer = cache.get(serverHost);
        } catch (ExecutionException ex) {
            logger.error("Detector cache exception", ex);
        }
        return isSlmServer;
    }

    public static Optional<String> slmOnPremApi() {
        // The system-property address is returned as built, without probing the host or stripping
        // slashes.
        return isLicenseApiHostSet() ? Optional.of(licenseApiUrl()) : slmOnPremFloatingServer();
    }

    public static Optional<String> slmOnPremPortal() {
        return isLicensePortalHostSet() ? Optional.of(licensePortalUrl()) : slmOnPremFloatingServer();
    }

    private static Optional<String> slmOnPremFloatingServer(){
        Optional<String> result = Optional.empty();
        UserPreferences userPreferences = new UserPreferences();
        String vmOptionServerHost = userPreferences.getFloatingLicenseServerUrl();
        // Enum.valueOf throws IllegalArgumentException when the stored preference does not name a
        // LicenseSource constant.
        final LicenseSource source = LicenseSource.valueOf(userPreferences.getLicenseSource());
        if (LicenseSource.SERVER == source && isSlmServer(vmOptionServerHost)) {
            result = Optional.of(stripTrailingSlashes(vmOptionServerHost));
        }
        return result;
    }

    private static boolean isLicenseApiHostSet() {
        boolean resultVal = false;
        if (System.getProperty("licenseApiHost") != null) {
            resultVal = true;
        }
        return resultVal;
    }

    private static String licenseApiUrl() {
        String port = System.getProperty("licenseApiPort", "");
        // With host H and port 8080 this yields "H:8080"; a missing or empty port leaves just "H".
        port = !port.isEmpty() ? ":" + port : port;
        return System.getProperty("licenseApiHost") + port;
    }

    private static boolean isLicensePortalHostSet() {
        boolean resultVal = false;
        if (System.getProperty("licensePortalHost") != null) {
            resultVal = true;
        }
        return resultVal;
    }

    private static String licensePortalUrl() {
        String port = System.getProperty("licensePortalPort", "");
        port = !port.isEmpty() ? ":" + port : port;
        return System.getProperty("licensePortalHost") + port;
    }

    private static boolean checkSlmServer(String host) {
        boolean resultVal = false;
        try {
            // When licenseApiHost is set, it replaces the requested host, so every key probes that
            // host; the answer is still cached under the original key.
            String property = System.getProperty("licenseApiHost");
            if (property != null) {
                logger.info("[IsSlmServer] was requested for host: {} but it's overridden from vmoptions to: {}", host, property);
                host = property;
            }
            host = stripTrailingSlashes(host);
            CloseableHttpClient httpClient = createHttpClient();
            // A URI that cannot be parsed makes HttpGet throw IllegalArgumentException, which the
            // catch below handles together with I/O failures.
            HttpGet request = new HttpGet(host + ACTUATOR_INFO_PATH);
            try (CloseableHttpResponse response = httpClient.execute(request)) {
                logger.info("[IsSlmServer] Executed request for host: {}", host);
                HttpEntity entity = response.getEntity();
                String responseString = EntityUtils.toString(entity, "UTF-8");
                CheckSlmServerResponse checkSlmServerResponse = objectMapper.readValue(responseString, CheckSlmServerResponse.class);
                // True only on an exact match of the build name; a reachable server reporting any
                // other name yields false.
                resultVal = SLM_SERVICE_NAME.equals(checkSlmServerResponse.getBuild().getName());
            }
        } catch (IOException | IllegalArgumentException ex) {
            // The host checked here has already been replaced and stripped, so an empty value
            // means neither a requested host nor the override supplied one.
            if (host.isEmpty()) {
                logger.error("SLM host is not specified!");
            } else {
                // The cause's message is preferred when the exception wraps another failure,
                // because it usually names the underlying network error.
                String message = ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage();
                logger.error("Host: {} is not a valid SLM server: {}", host, message);
            }
        }
        return resultVal;
    }

    private static String stripTrailingSlashes(String host) {
        // Removes every trailing slash, not just one: "H//" becomes "H", so appending
        // /actuator/info never produces a double slash.
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    private static CloseableHttpClient createHttpClient() {
        // useSystemProperties makes the client honour the standard JVM networking properties, such
        // as proxy and TLS settings.
        CloseableHttpClient httpClient = HttpClients.custom()
                .useSystemProperties()
                .build();

        return httpClient;
    }
}
