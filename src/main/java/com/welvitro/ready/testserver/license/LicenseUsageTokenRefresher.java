/*
 * Keeps a license usage token for fixed licenses by posting JSON LicenseToken bodies through
 * LicenseUsageTokenRequester, first to a start endpoint and later to an update endpoint.
 * createLicenseToken resets state and gets a new token. updateLicenseToken counts calls and
 * contacts the server only on every 15th call. The singleton instance holds one token and one
 * counter for all callers.
 */
package com.welvitro.ready.testserver.license;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.testserver.server.ReadyApiTestServerModule;

import java.net.InetAddress;
import java.util.function.BiFunction;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.NotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class LicenseUsageTokenRefresher {

    private final static Logger logger = LoggerFactory.getLogger(LicenseUsageTokenRefresher.class);
    private static final String hostName = "licenseusage.acme.example";
    private static final String baseUrl = "https://" + hostName + "/prod";
    private static final String startUrl = baseUrl + "/start";
    private static final String updateUrl = baseUrl + "/update";
    private static final String productName = "ReadyApiTestEngine";
    private static final String serverVersion = ReadyApiTestServerModule.READY_API_SERVER_VERSION;

    private LicenseUsageTokenRequester requester;

    private String token;
    private int refreshCount;

    @Inject
    LicenseUsageTokenRefresher(LicenseUsageTokenRequester requester) {
        this.requester = requester;
    }

    public boolean isTokenActive() {
        return token != null;
    }

    public void createLicenseToken(LicenseInfo licenseInfo) {
        token = null;
        refreshCount = 0;
        // The start body carries the license id, local host name, product name and server version;
        // the update body below sends the previous token instead of product and version.
        requestToken(startUrl, (licenseId, osHostName) -> new LicenseToken(licenseId, osHostName, productName, serverVersion), licenseInfo);
    }

    public boolean updateLicenseToken(LicenseInfo licenseInfo) {
        if (token == null) {
            return false;
        }

        refreshCount++;

        // The counter is reset to 0 after each successful request, so calls 1 to 14 return true
        // without a request and call 15 sends one.
        if (refreshCount < 15) {
            // only request an update every 15th call
            return true;
        }

        return requestToken(updateUrl, (licenseId, osHostName) -> new LicenseToken(licenseId, osHostName, token), licenseInfo);
    }

    private boolean requestToken(String url, BiFunction<String, String, LicenseToken> createFunc, LicenseInfo licenseInfo) {
        try {
            // A license that is not fixed sends nothing and leaves the token as it was.
            if (licenseInfo.isFixedLicense()) {
                String licenseId = licenseInfo.getLicenseId();
                String osHostName = InetAddress.getLocalHost().getHostName();

                String jsonToken = new ObjectMapper().writeValueAsString(createFunc.apply(licenseId, osHostName));

                token = requester.postRequest(jsonToken, url);
                refreshCount = 0;
            }
        } catch (NotFoundException ex) {
            logger.error("No license installed, skipping the license usage token update for license");
            // Dropping the token makes updates return false until createLicenseToken runs again.
            token = null;
        } catch (Exception ex) {
            logger.error("Error requesting license usage token: {}", ex.getMessage());
            // Other errors leave refreshCount as it is, so each later update retries: failures at
            // counts 15 to 24 keep the token, and a failure at 25 drops it.
            if (refreshCount >= 25) {
                logger.error("Giving up trying to request license usage token. Manual POST to /api/v1/license/reclaim is required to retry.");
                token = null;
            }
        }

        return token != null;
    }

}
