package com.welvitro.ready.license.slm.saas;

import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;

import java.io.IOException;

import org.apache.http.client.methods.HttpPut;
import org.json.JSONObject;

/**
 * Token checks against the SaaS license server, which checks browser login tokens by their raw
 * access token.
 */
public class SlmSaasTokenApiClient extends TokenApiClient {

    @Override
    public int checkOauth2Token(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        HttpPut request = new HttpPut(slmUrlProvider.getCheckAuthTokenEndpoint());
        setRequestBody(request, new JSONObject().put("token", authToken.getRawAccessToken()).toString(), true);
        try {
            return sendRequest(request).getStatusCode();
        } catch (IOException e) {
            return 500;
        }
    }
}
