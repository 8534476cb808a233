package com.welvitro.ready.license.slm;

import com.welvitro.ready.license.slm.exceptions.AccessForEveryoneDisabledException;
import com.welvitro.ready.license.slm.exceptions.InvalidCredentialsException;
import com.welvitro.ready.license.slm.exceptions.InvalidUserProfileExceptionUnchecked;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.exceptions.UnexpectedLicenseServerErrorException;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * Account calls of the license server: credentials login and the current user's profile.
 */
public class SlmUserApiClient extends BaseService {
    private static final String UNEXPECTED_SERVER_ERROR = "An unexpected license server error occurred.\n"
            + "Please verify if the HTTP/HTTPS protocol in the license server address is correct.";

    /**
     * Posts the credentials that the decorator puts in the body and returns the token JSON.
     */
    public String credentialsLogin(SlmUrlProvider slmUrlProvider, Consumer<HttpEntityEnclosingRequest> bodyDecorator)
            throws AccessForEveryoneDisabledException, InvalidCredentialsException, IOException, TokenException {
        HttpPost request = new HttpPost(slmUrlProvider.getAuthEndpoint());
        bodyDecorator.accept(request);
        ServiceResponse response = sendRequest(request);
        switch (response.getStatusCode()) {
            case HttpStatus.SC_OK:
                return response.getResponseBody();
            case HttpStatus.SC_BAD_REQUEST:
                throw new InvalidCredentialsException("The email or password is incorrect.");
            case WRONG_CREDENTIALS_ERROR:
                throw new AccessForEveryoneDisabledException(
                        "Wrong credentials. User is identified as anonymous.user but Access for Everyone is disabled.");
            case SC_PROXY_CONNECTION_ERROR:
                throw new IOException("Bad gateway.");
            default:
                logApiError(response.getResponseBody());
                throw new UnexpectedLicenseServerErrorException(UNEXPECTED_SERVER_ERROR);
        }
    }

    /**
     * The profile of the anonymous user, asked for without authorization.
     */
    public UserProfile getUserProfile(SlmUrlProvider slmUrlProvider) {
        return requestUserProfile(new HttpGet(slmUrlProvider.getUserProfileEndpoint()), true);
    }

    public UserProfile getUserProfile(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        HttpGet request = new HttpGet(slmUrlProvider.getUserProfileEndpoint());
        setRequestAuthorization(request, authToken);
        return requestUserProfile(request, authToken.isTemporary());
    }

    private UserProfile requestUserProfile(HttpGet request, boolean isTemporary) {
        ServiceResponse response;
        try {
            response = sendRequest(request);
        } catch (IOException e) {
            throw new InvalidUserProfileExceptionUnchecked(getIOExceptionErrorText(e));
        }
        if (response.getStatusCode() != HttpStatus.SC_OK) {
            logApiError(response.getResponseBody());
            throw new InvalidUserProfileExceptionUnchecked(UNEXPECTED_SERVER_ERROR);
        }
        return new UserProfile(response.getResponseBody(), false, isTemporary);
    }
}
