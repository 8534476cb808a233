package com.welvitro.ready.license.slm.saas;

import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.slm.PkceConfig;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.SlmUrlProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * The endpoints of the SaaS license server: the locking and account APIs on the API host, the
 * browser login on the portal, or on the portal that the PKCE configuration names.
 */
public class SlmSaasUrlProvider implements SlmUrlProvider {
    private final String apiUrl;
    private final String portalUrl;
    private final PkceConfig pkceConfig;

    public SlmSaasUrlProvider(LicenseFlowParameters licenseFlowParameters, PkceConfig pkceConfig) {
        int apiPort = licenseFlowParameters instanceof SlmSaasCommandLineAccessKeyLicenseFlowParameters accessKeyParameters
                ? accessKeyParameters.getApiPort() : SlmConsts.NO_PORT_VALUE;
        this.apiUrl = withPort(StringUtils.removeEnd(licenseFlowParameters.getApiEndpoint(), "/"), apiPort);
        this.portalUrl = withPort(StringUtils.removeEnd(licenseFlowParameters.getPortalEndpoint(), "/"), licenseFlowParameters.getPortalPort());
        this.pkceConfig = pkceConfig;
    }

    /**
     * Ports of zero or less are left out.
     */
    static String withPort(String host, int port) {
        return port > 0 ? host + ":" + port : host;
    }

    @Override
    public String getLockLicenseEndpoint(int productId, String queryParameters) {
        return apiUrl + String.format("/locking-api/v1/licenses/lock/%s?%s", productId, queryParameters);
    }

    @Override
    public String getUnlockLicenseEndpoint() {
        return apiUrl + "/locking-api/v1/licenses/unlock";
    }

    @Override
    public String getPingLicenseEndpoint(String queryParameters, long idleIntervalInSec) {
        return apiUrl + String.format("/locking-api/v1/licenses/ping?%s&idle=%s", queryParameters, idleIntervalInSec);
    }

    @Override
    public String getCheckOauth2AuthTokenEndpoint() {
        return apiUrl + "/userinfo";
    }

    @Override
    public String getCheckAuthTokenEndpoint() {
        return apiUrl + "/account-api/v1/tokens/check";
    }

    @Override
    public String getResetPasswordEndpoint() {
        return apiUrl + "/account-api/v1/users/currentuser/password/reset";
    }

    @Override
    public String getChangePasswordEndpoint() {
        return apiUrl + "/account-api/v1/users/currentuser/password";
    }

    @Override
    public String getPortalEndpoint() {
        return portalUrl;
    }

    @Override
    public String getLicenseStatusEndpoint(int productId, String productVersion) {
        return apiUrl + String.format("/locking-api/v1/licenses/status/%s?productVersion=%s", productId, productVersion);
    }

    @Override
    public String getAuthEndpoint() {
        return apiUrl + "/account-api/v1/tokens";
    }

    @Override
    public String getUserProfileEndpoint() {
        return apiUrl + "/account-api/v1/users/currentuser";
    }

    @Override
    public String getStartDownloadIdTrialEndpoint(String downloadId, String productVersion) {
        return apiUrl + String.format("/account-api/v1/trials/%s?productVersion=%s", downloadId, productVersion);
    }

    @Override
    public String getActivateTrialLicenseEndpoint(int productId, String productVersion) {
        return apiUrl + String.format("/locking-api/v1/licenses/trial/%s?productVersion=%s", productId, productVersion);
    }

    public String getSaasPkcePortalEndpoint() {
        return StringUtils.defaultIfBlank(pkceConfig.getPortalEndpoint(), portalUrl);
    }

    public String getSaasPkceRedirectUri() {
        return pkceConfig.getRedirectUri();
    }

    public String getSaasPkceClientId() {
        return pkceConfig.getClientId();
    }

    public String getSaasPkceAudience() {
        return pkceConfig.getAudience();
    }
}
