/*
 * Calls the license server to start a trial tied to a download id, or to activate an in-app trial
 * for a product, mapping each HTTP status to a result or a checked exception. Both methods post to
 * an endpoint built by the URL provider, send it through the base service's sendRequest, and
 * return the response body only on 200. A 502 becomes IOException, and unexpected codes log the
 * body through logApiError before a generic server-error exception is thrown.
 */
package com.welvitro.ready.license.slm.saas.trial;

import com.welvitro.ready.license.slm.BaseService;
import com.welvitro.ready.license.slm.SlmMessages;
import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.exceptions.LicenseActivatedAlreadyException;
import com.welvitro.ready.license.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.license.slm.exceptions.UnableStartTrialException;
import com.welvitro.ready.license.slm.exceptions.UnknownProductException;
import com.welvitro.ready.license.slm.exceptions.UserExistsException;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.auth.AuthTokenType;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class DefaultTrialLicenseService extends BaseService implements TrialLicenseService {
    /**
     * Download-id trial statuses: 403 means the installer was already used, 404 an unknown
     * product, 405 an existing user.
     */
    private static final int SC_START_DID_TRIAL_LICENSE_ACTIVATED = 403;
    private static final int SC_START_DID_TRIAL_UNKNOWN_PRODUCT = 404;
    private static final int SC_START_DID_TRIAL_USER_EXIST = 405;
    /**
     * Same 403 value as above, but it is matched only in activateInAppTrialLicense's switch, so
     * the two never meet in one switch.
     */
    private static final int SC_ACTIVATE_LICENSE_ALREADY_EXIST = 403;


    @Override
    public String startDownloadIdTrial(SlmUrlProvider slmUrlProvider, String downloadId, String productVersion) throws LicenseActivatedAlreadyException, UnknownProductException,
            UserExistsException, UnableStartTrialException, IOException {
        // No request body is set; downloadId and productVersion travel only in the endpoint built
        // by the URL provider.
        final HttpPost request = new HttpPost(slmUrlProvider.getStartDownloadIdTrialEndpoint(downloadId, productVersion));

        final ServiceResponse serviceResponse = sendRequest(request);

        // Example: a 404 throws UnknownProductException with the support message, while a 500
        // falls to default, logs the body and throws UnableStartTrialException.
        switch (serviceResponse.getStatusCode()) {
            case HttpStatus.SC_OK:
                return serviceResponse.getResponseBody();
            case SC_START_DID_TRIAL_LICENSE_ACTIVATED:
                throw new LicenseActivatedAlreadyException("You are using the installer that has already been used.\nPlease get a new trial version on our website.");
            case SC_START_DID_TRIAL_UNKNOWN_PRODUCT:
                throw new UnknownProductException(SlmMessages.ERROR_UNKNOWN_PRODUCT_CONTACT_SUPPORT);
            case SC_START_DID_TRIAL_USER_EXIST:
                throw new UserExistsException("You are trying to start the trial for an existing user.");
            // Bad gateway is reported as an I/O failure rather than a license error, and its body
            // is not logged.
            case HttpStatus.SC_BAD_GATEWAY:
                throw new IOException("Bad gateway.");
            default:
                logApiError(serviceResponse.getResponseBody());
                throw new UnableStartTrialException("An unexpected license server error occurred.\n" +
                        "Please verify if the HTTP/HTTPS protocol in the license server address is correct.");
        }
    }

    @Override
    public String activateInAppTrialLicense(SlmUrlProvider slmUrlProvider, int productId, String productVersion, AuthToken authToken) throws LicenseActivatedAlreadyException, LicenseActivationFailedException, IOException {

        final HttpPost request = new HttpPost(slmUrlProvider.getActivateTrialLicenseEndpoint(productId, productVersion));
        // This method adds the raw access token as the Authorization header only when the token
        // type is NONE; for any other type it adds no header.
        if (authToken.getType() == AuthTokenType.NONE) {
            request.addHeader("Authorization", authToken.getRawAccessToken());
        }
        final ServiceResponse serviceResponse = sendRequest(request);

        switch (serviceResponse.getStatusCode()) {
            case HttpStatus.SC_OK:
                return serviceResponse.getResponseBody();
            // Here 403 means the account already holds a commercial or trial license.
            case SC_ACTIVATE_LICENSE_ALREADY_EXIST:
                throw new LicenseActivatedAlreadyException("You specified the SmartBear account that already has a commercial or trial license. Please use another account.");
            case HttpStatus.SC_BAD_GATEWAY:
                throw new IOException("Bad gateway.");
            default:
                // Any status other than 200, 403 or 502 logs the body and ends in
                // LicenseActivationFailedException.
                logApiError(serviceResponse.getResponseBody());
                throw new LicenseActivationFailedException("An unexpected license server error occurred.\n" +
                        "Please verify if the HTTP/HTTPS protocol in the license server address is correct.");
        }
    }
}
