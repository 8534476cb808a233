/*
 * Builds the on-premises SLM REST URLs from the portal endpoint and port held in
 * LicenseFlowParameters. The constructor fixes baseUrl once, and most getters append a fixed path
 * and formatted query to it. The password, trial and download getters return null.
 * getPortalEndpoint rebuilds host and port itself rather than using baseUrl.
 */
package com.welvitro.ready.license.slm.onprem;

import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.SlmUrlProvider;

import org.apache.commons.lang3.StringUtils;

public class SlmOnPremUrlProvider implements SlmUrlProvider {
    /**
     * Six is the length of "https:"; for an http URL the substring starts at the second slash, so
     * either way the scheme's colon is skipped.
     */
    private static final int HTTPS_OFFSET = 6;
    private final String baseUrl;
    private final LicenseFlowParameters licenseFlowParameters;

    public SlmOnPremUrlProvider(LicenseFlowParameters licenseFlowParameters) {
        // removeEnd strips only one trailing slash, and the int port becomes a numeric string, so
        // concatHostPort can always parse it.
        this.baseUrl = concatHostPort(StringUtils.removeEnd(licenseFlowParameters.getPortalEndpoint(),"/"), String.valueOf(licenseFlowParameters.getPortalPort()));
        this.licenseFlowParameters = licenseFlowParameters;
    }

    @Override
    public String getLockLicenseEndpoint(final int productId, final String queryParameters) {
        // Both values are inserted verbatim after the path and ?, with no encoding done here.
        return baseUrl + String.format("/locking-api/v1/licenses/lock/%s?%s", productId, queryParameters);
    }

    @Override
    public String getUnlockLicenseEndpoint() {
        return baseUrl + "/locking-api/v1/licenses/unlock";
    }

    @Override
    public String getPingLicenseEndpoint(final String queryParameters, final long idleIntervalInSec) {
        // For example, queryParameters "a=1" with an idle interval of 300 gives
        // ".../ping?a=1&idle=300".
        return baseUrl + String.format("/locking-api/v1/licenses/ping?%s&idle=%s", queryParameters, idleIntervalInSec);
    }

    @Override
    public String getCheckOauth2AuthTokenEndpoint() {
        return baseUrl + "/userinfo";
    }

    @Override
    public String getCheckAuthTokenEndpoint() {
        return baseUrl + "/account-api/v1/tokens/check";
    }

    @Override
    public String getResetPasswordEndpoint() {
        //no op
        return null;
    }

    @Override
    public String getChangePasswordEndpoint() {
        //no op
        return null;
    }

    @Override
    public String getPortalEndpoint() {
        var portalHost = StringUtils.removeEnd(licenseFlowParameters.getPortalEndpoint(),"/");
        var portalPort = licenseFlowParameters.getPortalPort() > 0 ? ":" + licenseFlowParameters.getPortalPort():"";
        return portalHost + portalPort;
    }

    @Override
    public String getLicenseStatusEndpoint(final int productId, final String productVersion) {
        return baseUrl + String.format("/locking-api/v1/licenses/status/%s?productVersion=%s", productId, productVersion);
    }

    @Override
    public String getAuthEndpoint() {
        return baseUrl + "/account-api/v1/tokens";
    }

    @Override
    public String getUserProfileEndpoint() {
        return baseUrl + "/account-api/v1/users/currentuser";
    }

    @Override
    public String getStartDownloadIdTrialEndpoint(final String downloadId, final String productVersion) {
        //no op
        return null;
    }

    @Override
    public String getActivateTrialLicenseEndpoint(final int productId, final String productVersion) {
        //no op
        return null;
    }

    public String getAccessTokenEndpoint() {
        return baseUrl + "/oauth2/token";
    }

    static String concatHostPort(String apiHost, String apiPort) {
        // a host that already carries a port is kept as is; the scheme's own colon is skipped
        if (StringUtils.isNotBlank(apiHost) && ((apiHost.startsWith("http") && apiHost.substring(HTTPS_OFFSET).contains(":")) || (!apiHost.startsWith("http") && apiHost.contains(":")))) {
                return apiHost;
        }
        // Integer.parseInt throws NumberFormatException for a non-numeric port; zero, negative or
        // blank ports add nothing.
        if (StringUtils.isNotBlank(apiPort) && Integer.parseInt(apiPort) > 0) {
            apiPort = ":" + apiPort;
        } else {
            apiPort = "";
        }
        return apiHost + apiPort;
    }
}
