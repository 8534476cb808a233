/*
 * Calls the license server's lock, unlock, ping and status endpoints and turns their status codes
 * into typed exceptions or parsed results. URLs come from the SlmUrlProvider, and requests go
 * through the inherited sendRequest. A 200 body is parsed into a DefaultLicenseToken or a
 * LicenseStatusInformation. acquire obtains a license token, refresh sends the current token and
 * returns a new one, and release hands the token back. acquire and refresh read the same status
 * numbers differently, so each has its own constants.
 */
package com.welvitro.ready.license.slm;

import com.welvitro.ready.license.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.LicenseAssignmentRevokedException;
import com.welvitro.ready.license.slm.exceptions.LicenseExpiredException;
import com.welvitro.ready.license.slm.exceptions.LicenseInUseException;
import com.welvitro.ready.license.slm.exceptions.LicenseLockRevokedException;
import com.welvitro.ready.license.slm.exceptions.LockNotFoundException;
import com.welvitro.ready.license.slm.exceptions.NoLicenseFoundException;
import com.welvitro.ready.license.slm.exceptions.RefreshLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.UnexpectedLicenseServerErrorException;
import com.welvitro.ready.license.slm.tokens.IdleCounter;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;
import com.welvitro.ready.license.slm.tokens.license.DefaultLicenseToken;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.slm.tokens.license.LicenseToken;

import java.io.IOException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class DefaultLicenseTokenService extends BaseService {
    /**
     * Codes as read by acquire; 403 and 404 mean something different in refresh below.
     */
    private static final int SC_ACQUIRE_LOCK_FAILED = 403;
    private static final int SC_ACQUIRE_NO_LICENSE_FOUND = 404;
    private static final int SC_ACQUIRE_LICENSE_EXPIRED = 405;

    /**
     * Codes as read by refresh; 406 (SC_CLIENT_TIME_DIFFERS) is used by both methods and maps to
     * ExpiredLicenseTokenException in each.
     */
    private static final int SC_REFRESH_TOKEN_VALIDATION_FAILED = 400;
    private static final int SC_REFRESH_LICENSE_NO_LONGER_VALID = 403;
    private static final int SC_REFRESH_LOCK_NOT_FOUND = 404;
    private static final int SC_REFRESH_LICENSE_LOCK_REVOKED = 409;
    private static final int SC_REFRESH_LICENSE_ASSIGNMENT_REVOKED = 410;
    private static final int SC_CLIENT_TIME_DIFFERS = 406;

    /**
     * Milliseconds, applied as both the socket and the connect timeout, and only to release
     * requests.
     */
    private static final int RELEASE_LICENSE_TIMEOUT = 30000;

    private final SlmUrlProvider slmUrlProvider;

    public DefaultLicenseTokenService(SlmUrlProvider slmUrlProvider) {
        this.slmUrlProvider = slmUrlProvider;
    }

    /**
     * The raw body goes to DefaultLicenseToken together with the fingerprint, and the declared
     * exceptions can only come from that constructor.
     */
    private LicenseToken getLastResponseToken(ServiceResponse serviceResponse, FingerprintToken fingerprintToken)
            throws CorruptedTokenVerifierException, ExpiredLicenseTokenException, InvalidLicenseTokenException {
        String rawToken = serviceResponse.getResponseBody();
        return new DefaultLicenseToken(rawToken, false, fingerprintToken);
    }

    private LicenseStatusInformation getLastResponseLicenseStatusInformation(ServiceResponse serviceResponse, int productId){
        String rawLicenseStatusInformation = serviceResponse.getResponseBody();
        return new LicenseStatusInformation(rawLicenseStatusInformation,productId);
    }

    /**
     * The token travels as its toString form in a text/plain body.
     */
    private void setRequestLicenceToken(HttpEntityEnclosingRequest request, LicenseToken licenseToken){
        setRequestBody(request, licenseToken.toString(), false);
    }

    /**
     * Replaces the request's whole config with one that holds only these two timeouts, so every
     * other request setting falls back to the client defaults.
     */
    private void setRequestTimeout(HttpEntityEnclosingRequestBase request, int timeout){

        request.setConfig(RequestConfig.custom()
            .setSocketTimeout(timeout)
            .setConnectTimeout(timeout)
            .build());
    }

    /**
     * Posts to the lock endpoint with the fingerprint's query parameters plus Authorization and
     * Date headers. Only the status code is checked here, not the content type, so any 200 body
     * goes to the token parser. For example, 405 raises LicenseExpiredException, while 418 logs
     * the body and raises UnexpectedLicenseServerErrorException.
     */
    public LicenseToken acquire(int productId, AuthToken authToken, FingerprintToken fingerprintToken)
            throws CorruptedTokenVerifierException, InvalidAuthTokenException, InvalidLicenseTokenException,
                   ExpiredLicenseTokenException, LicenseInUseException, NoLicenseFoundException,
                   LicenseExpiredException, UnexpectedLicenseServerErrorException, IOException {

        String lockLicenseUrl = slmUrlProvider.getLockLicenseEndpoint(productId, fingerprintToken.getQueryParameters());

        HttpPost request = new HttpPost(lockLicenseUrl);
        setAuthorizationHeaderIfNeeded(authToken, request);

        setRequestNowDate(request);

        ServiceResponse serviceResponse = sendRequest(request);

        if (logger.isDebugEnabled()) {
            logger.debug("SLM acquire request: {}", request);
            logger.debug("SLM acquire response: {} {}", serviceResponse.getStatusCode(), serviceResponse.getResponseBody());
        }

        switch (serviceResponse.getStatusCode()) {
            case HttpStatus.SC_OK:
                return getLastResponseToken(serviceResponse, fingerprintToken);
            case WRONG_CREDENTIALS_ERROR:
                throw new InvalidAuthTokenException("Token input is not matching for accesskey and may be invalid or expired.");//User credentials error
            case SC_ACQUIRE_LOCK_FAILED:
                throw new LicenseInUseException("Your license seat is in use on another machine.");
            case SC_ACQUIRE_NO_LICENSE_FOUND:
                throw new NoLicenseFoundException("There is no license found. Please verify the license server address.");
            case SC_ACQUIRE_LICENSE_EXPIRED:
                throw new LicenseExpiredException("Your license has expired.\nPlease contact the SmartBear Support Team or your Sales Representative for an update.");
            case SC_CLIENT_TIME_DIFFERS:
                throw new ExpiredLicenseTokenException("The license subsystem has detected significant time change on your machine. Please correct time on your machine.");
            case SC_PROXY_CONNECTION_ERROR:
                throw new IOException("Bad gateway.");
            default:
                logApiError(serviceResponse.getResponseBody());
                throw new UnexpectedLicenseServerErrorException("An unexpected license server error occurred.\nPlease verify if the HTTP/HTTPS protocol in the license server address is correct.");
        }
    }

    /**
     * Posts the license token to the unlock endpoint with a 30-second timeout and returns nothing.
     * A non-200 status raises no exception; only transport errors propagate, as IOException.
     */
    public void release(LicenseToken licenseToken, AuthToken authToken) throws IOException {
        HttpPost request = new HttpPost(slmUrlProvider.getUnlockLicenseEndpoint());
        setRequestAuthorization(request, authToken);

        setRequestLicenceToken(request, licenseToken);
        setRequestTimeout(request, RELEASE_LICENSE_TIMEOUT);

        // The predicate counts only status 200 as a license server reply, so any other status
        // leaves hasConnectionIssues set to true.
        sendRequest(request, (httpResponse) -> {
            if (logger.isDebugEnabled()) {
                logger.debug("SLM release request: {}", request);
                logger.debug("SLM release response: {}", httpResponse.getStatusLine().getStatusCode());
            }

            if (httpResponse == null) {
                return false;
            }
            StatusLine responseStatusLine = httpResponse.getStatusLine();

            if (responseStatusLine.getStatusCode() == HttpStatus.SC_OK) {
                return true;
            }
            return false;
        });
    }

    /**
     * Posts the current token to the ping endpoint, with the fingerprint query parameters and idle
     * interval in the URL and a Date header, and a 200 body becomes the new token. Non-200 codes
     * are mapped to typed exceptions only when the reply is judged a license server reply.
     */
    public LicenseToken refresh(LicenseToken licenseToken, FingerprintToken fingerprintToken, IdleCounter idleCounter)
            throws CorruptedTokenVerifierException, ExpiredLicenseTokenException, InvalidLicenseTokenException,
                   LockNotFoundException, LicenseLockRevokedException, LicenseAssignmentRevokedException,
                   RefreshLicenseTokenException, IOException  {

        String pingLicenseUrl = slmUrlProvider.getPingLicenseEndpoint(fingerprintToken.getQueryParameters(), idleCounter.getIdleInterval());
        HttpPost request = new HttpPost(pingLicenseUrl);
        setRequestNowDate(request);

        setRequestLicenceToken(request, licenseToken);

        ServiceResponse serviceResponse = sendRequest(request);

        if (logger.isDebugEnabled()) {
            logger.debug("SLM refresh request: {}", request);
            logger.debug("SLM refresh response: {} {}", serviceResponse.getStatusCode(), serviceResponse.getResponseBody());
        }
        int statusCode = serviceResponse.getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            return getLastResponseToken(serviceResponse, fingerprintToken);
        } else if(serviceResponse.isSlmServerResponse()) {
            // For example, 409 with application/json raises LicenseLockRevokedException, while the
            // same 409 with text/html skips this branch and ends at "Not a license server
            // response.".
            switch (statusCode) {
                case SC_REFRESH_TOKEN_VALIDATION_FAILED:
                    throw new InvalidLicenseTokenException("The License Server could not accept your license. Probably, the license was issued by another server.");
                case SC_REFRESH_LICENSE_NO_LONGER_VALID:
                    throw new ExpiredLicenseTokenException("Your license has expired.");
                case SC_REFRESH_LOCK_NOT_FOUND:
                    throw new LockNotFoundException("The license lock file was not found.");
                case SC_CLIENT_TIME_DIFFERS:
                    throw new ExpiredLicenseTokenException("The license subsystem has detected significant time change on your machine. Please correct time on your machine.");
                case SC_REFRESH_LICENSE_LOCK_REVOKED:
                    throw new LicenseLockRevokedException("The license administrator has interrupted your license session to free the license seat.");
                case SC_REFRESH_LICENSE_ASSIGNMENT_REVOKED:
                    throw new LicenseAssignmentRevokedException("The license administrator has revoked your license.");
                case SC_PROXY_CONNECTION_ERROR:
                    throw new IOException("Bad gateway.");
            }
            // Codes the switch does not list, such as 500, fall through to this logging and the
            // generic refresh exception.
            logApiError(serviceResponse.getResponseBody());
            throw new RefreshLicenseTokenException("An unexpected license server error occurred.\nPlease verify if the HTTP/HTTPS protocol in the license server address is correct.");
        }
        throw new RefreshLicenseTokenException("Not a license server response.");
    }

    /**
     * GETs the status endpoint for the product and version, and leaves out the Authorization
     * header only for the user name "anonymous.user".
     */
    public LicenseStatusInformation getLicenseStatusInformation(int productId, AuthToken authToken, String productVersion) throws IOException, InvalidAuthTokenException {

        String licenseStatusUrl = slmUrlProvider.getLicenseStatusEndpoint(productId, productVersion);
        HttpGet request = new HttpGet(licenseStatusUrl);
        if(!"anonymous.user".equals(authToken.getUsername())) {
            setAuthorizationHeaderIfNeeded(authToken, request);
        }
        ServiceResponse serviceResponse = sendRequest(request);
        switch (serviceResponse.getStatusCode()) {
            case HttpStatus.SC_OK:
                return getLastResponseLicenseStatusInformation(serviceResponse, productId);
            case WRONG_CREDENTIALS_ERROR:
                throw new InvalidAuthTokenException("Token input is not matching for accesskey and may be invalid or expired.");//User credentials error
            case SC_PROXY_CONNECTION_ERROR:
                throw new IOException("Bad gateway.");
            default:
                logApiError(serviceResponse.getResponseBody());
                break;
        }
        // Any status other than 200, 401 or 502 ends here without throwing, and returns status
        // information built from the product looked up by id rather than from the response body.
        return new LicenseStatusInformation(SlmProduct.getById(productId));
    }

    /**
     * Always adds the header through setRequestAuthorization; the anonymous-user check happens in
     * the caller.
     */
    private void setAuthorizationHeaderIfNeeded(AuthToken authToken, HttpRequestBase request){
        setRequestAuthorization(request, authToken);
    }
}
