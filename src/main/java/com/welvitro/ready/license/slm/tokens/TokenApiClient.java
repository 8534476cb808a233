/*
 * Checks an auth token against one of two service endpoints and returns the HTTP status code. An
 * `IOException` while sending is reported as 500, so callers treat a network failure the same way
 * as a server error.
 */
package com.welvitro.ready.license.slm.tokens;

import com.welvitro.ready.license.slm.BaseService;
import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;

public class TokenApiClient extends BaseService {
    public int checkOauth2Token(AuthToken authToken, SlmUrlProvider slmUrlProvider){
        // The GET check carries the token in the request's authorization header.
        HttpGet request = new HttpGet(slmUrlProvider.getCheckOauth2AuthTokenEndpoint());
        setRequestAuthorization(request, authToken);
        ServiceResponse serviceResponse;

        try {
            serviceResponse = sendRequest(request);
        } catch (IOException e) {
            return 500;
        }
        return serviceResponse.getStatusCode();
    }

    public int checkToken(AuthToken authToken, SlmUrlProvider slmUrlProvider){
        // The PUT check instead sends the token's string form as the request body and sets no
        // authorization header.
        HttpPut request = new HttpPut(slmUrlProvider.getCheckAuthTokenEndpoint());
        setRequestBody(request, authToken.toString(), true);
        ServiceResponse serviceResponse;

        try {
            serviceResponse = sendRequest(request);
        } catch (IOException e) {
            return 500;
        }
        return serviceResponse.getStatusCode();
    }
}
