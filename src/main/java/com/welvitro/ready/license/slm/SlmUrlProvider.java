package com.welvitro.ready.license.slm;

/**
 * The license server endpoints of one kind of server (SaaS or on-premise).
 */
public interface SlmUrlProvider {
    String getLockLicenseEndpoint(int productId, String queryParameters);

    String getUnlockLicenseEndpoint();

    String getPingLicenseEndpoint(String queryParameters, long idleIntervalInSec);

    String getCheckOauth2AuthTokenEndpoint();

    String getCheckAuthTokenEndpoint();

    String getResetPasswordEndpoint();

    String getChangePasswordEndpoint();

    String getPortalEndpoint();

    String getLicenseStatusEndpoint(int productId, String productVersion);

    String getAuthEndpoint();

    String getUserProfileEndpoint();

    String getStartDownloadIdTrialEndpoint(String downloadId, String productVersion);

    String getActivateTrialLicenseEndpoint(int productId, String productVersion);
}
