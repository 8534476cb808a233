/*
 * Decides whether a host runs the on-premises SLM license service by fetching its /actuator/info
 * JSON and checking the reported build name, and caches the answer per host for 60 seconds.
 * isSlmServer and getSlmVersion read that cache, whose loader calls internalIsSlmServer.
 * internalIsSlmServer probes the licenseApiHost override when the property source has one, and
 * turns an I/O or argument failure into a negative model after logging it and, outside headless
 * mode, showing an error. slmOnPremApi and slmOnPremPortal take host and port from system
 * properties or the property source first. Otherwise they fall back to the user's saved floating
 * license server URL when the license source is SERVER and that URL passes detection.
 */
package com.welvitro.ready.license.slm.onprem;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.welvitro.ready.license.slm.BaseService;
import com.welvitro.ready.license.slm.SlmServerModel;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlmOnPremServerDetector {
    private static final String SLM_CHECK_ENDPOINT = "/actuator/info";
    private static final String EXPECTED_BUILD_NAME = "slm-enterprise-license-service";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Logger logger = LoggerFactory.getLogger(SlmOnPremServerDetector.class);

    private final BaseService baseService;
    private final Function<String, String> propertySource;
    /**
     * internalIsSlmServer catches IOException and IllegalArgumentException itself, so a failed
     * probe is cached as a negative result just like a real non-SLM answer.
     */
    private final CacheLoader<String, SlmServerModel> loader = new CacheLoader<>() {

        @Override
        public SlmServerModel load(final String key) {
            return internalIsSlmServer(key);
        }
    };
    /**
     * Entries expire 60 seconds after being written, so repeated calls for one host within a
     * minute reuse the earlier probe instead of sending another request.
     */
    private final LoadingCache<String, SlmServerModel> cache = CacheBuilder
            .newBuilder()
            .expireAfterWrite(60, TimeUnit.SECONDS)
            .build(loader);

    static {
        // Extra sections in the info response are ignored rather than failing the parse; only the
        // build part is mapped.
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public SlmOnPremServerDetector(final BaseService baseService, final Function<String, String> propertySource) {
        this.baseService = baseService;
        this.propertySource = propertySource;
    }

    /**
     * Guava's cache rejects a null key with a NullPointerException, so a null host does not yield
     * false.
     */
    public boolean isSlmServer(final String host) {
        try {
            return cache.get(host).isOnPremServer();
        } catch (ExecutionException e) {
            logger.error("Detector cache exception", e);
            return false;
        }
    }

    /**
     * A non-SLM host and a failed load both give an empty string, so callers cannot tell them
     * apart from the result.
     */
    public String getSlmVersion(final String host) {
        try {
            var slmServerModel = cache.get(host);
            if (!slmServerModel.isOnPremServer()) {
                return StringUtils.EMPTY;
            }
            return slmServerModel.getVersion();
        } catch (ExecutionException e) {
            logger.error("Detector cache exception", e);
            return StringUtils.EMPTY;
        }
    }

    public Optional<String> slmOnPremApi() {
        if (isApiHostDefinedInVmOptions()) {
            return Optional.of(buildApiEndpointFromVmOptions());
        }
        return isUserDefinedFloatingLicenseServer();
    }

    public Optional<String> slmOnPremPortal() {
        if (isPortalHostDefinedInVmOptions()) {
            return Optional.of(buildPortalEndpointFromVmOptions());
        }
        return isUserDefinedFloatingLicenseServer();
    }

    /**
     * LicenseSource.valueOf throws IllegalArgumentException when the stored preference matches no
     * enum constant.
     */
    private Optional<String> isUserDefinedFloatingLicenseServer() {
        var api = Optional.<String>empty();
        var preferences = new UserPreferences();
        var floatingLicenseServerUrl = preferences.getFloatingLicenseServerUrl();
        var licenseSource = LicenseSource.valueOf(preferences.getLicenseSource());
        // The SERVER check comes first, so no network probe is made for other license sources.
        if (LicenseSource.SERVER == licenseSource && isSlmServer(floatingLicenseServerUrl)) {
            api = Optional.of(ensureNoTrailingSlash(floatingLicenseServerUrl));
        }
        return api;
    }

    private static boolean isApiHostDefinedInVmOptions() {
        if (System.getProperty("licenseApiHost") != null) {
            return true;
        }
        return false;
    }

    private static String buildApiEndpointFromVmOptions() {
        var apiPort = System.getProperty("licenseApiPort", "");
        if (!apiPort.isEmpty()) {
            apiPort = ":" + apiPort;
        }
        return System.getProperty("licenseApiHost") + apiPort;
    }

    private boolean isPortalHostDefinedInVmOptions() {
        if (propertySource.apply("licensePortalHost") != null) {
            return true;
        }
        return false;
    }

    private String buildPortalEndpointFromVmOptions() {
        // A missing port maps to an empty string, e.g. licensePortalHost=slm.local alone gives
        // slm.local, and with licensePortalPort=8080 gives slm.local:8080.
        var portalPort = Objects.toString(propertySource.apply("licensePortalPort"), "");
        if (!portalPort.isEmpty()) {
            portalPort = ":" + portalPort;
        }
        return propertySource.apply("licensePortalHost") + portalPort;
    }

    private SlmServerModel internalIsSlmServer(String host) {
        String message;
        try {
            var vmOptionsApiHost = propertySource.apply("licenseApiHost");
            if (vmOptionsApiHost != null) {
                logger.info("[IsSlmServer] was requested for host: {} but it's overridden from vmoptions to: {}", host, vmOptionsApiHost);
                // The request goes to the override address, but the cache entry stays keyed by the
                // caller's host.
                host = buildApiEndpointFromVmOptions();
            }
            host = ensureNoTrailingSlash(host);
            var closeableHttpClient = getCloseableHttpClient();
            // HttpGet throws IllegalArgumentException for a malformed URI, and that is handled by
            // the catch below together with I/O errors.
            var httpget = new HttpGet(host + SLM_CHECK_ENDPOINT);
            baseService.setUserAgentHeader(httpget);
            try (var response = closeableHttpClient.execute(httpget)) {
                logger.info("[IsSlmServer] Executed request for host: {}", host);
                return getSlmServerModel(response);
            }
        } catch (IOException | IllegalArgumentException e) {
            if (host.isEmpty()) {
                message = "SLM host is not specified!";
                logger.error(message);
            } else {
                // The cause's message is preferred because HttpGet wraps the URISyntaxException
                // inside its IllegalArgumentException.
                var errorMsg = e.getCause() != null
                        ? e.getCause().getMessage()
                        : e.getMessage();
                message = String.format("Host: %s is not a valid SLM server: %s", host, errorMsg);
                logger.error(message);
            }
            // Headless runs only log the message; a dialog is shown only when a UI exists.
            if (!UISupport.isHeadless()) {
                UISupport.showErrorMessage(message);
            }
        }
        // Reached only after a caught failure, since the try block returns on success.
        var slmServerModel = new SlmServerModel();
        slmServerModel.setOnPremServer(false);
        return slmServerModel;
    }

    private static SlmServerModel getSlmServerModel(final CloseableHttpResponse response) throws IOException {
        var responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
        var slmOnPremServerResponse = MAPPER.readValue(responseString, SlmOnPremServerResponse.class);
        var slmServerModel = new SlmServerModel();

        // A JSON null body, or one without a build section, counts as not SLM and carries no
        // version.
        if (slmOnPremServerResponse == null || slmOnPremServerResponse.getBuild() == null) {
            slmServerModel.setOnPremServer(false);
            return slmServerModel;
        }

        var build = slmOnPremServerResponse.getBuild();
        // The name must match exactly, case included; the version is stored even on a mismatch,
        // but getSlmVersion hides it then.
        slmServerModel.setOnPremServer(EXPECTED_BUILD_NAME.equals(build.getName()));
        slmServerModel.setVersion(build.getVersion());
        return slmServerModel;
    }

    private static String ensureNoTrailingSlash(String host) {
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    /**
     * If building the SSL context throws a key or algorithm exception, this logs at trace level
     * and returns null.
     */
    private static CloseableHttpClient getCloseableHttpClient() {
        CloseableHttpClient httpClient = null;
        try {
            httpClient = HttpClients.custom()
                    .setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE)
                    .setSSLContext(
                            new SSLContextBuilder()
                                    .loadTrustMaterial(null, (TrustStrategy) (chain, authType) -> true)
                                    .build())
                    .build();
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            logger.trace("Failed to create HTTP client with custom SSL context", e);
        }
        return httpClient;
    }
}
