/*
 * Maps an authentication status code to an outcome: 200 returns normally, 502 throws
 * IOException("Bad gateway."), and every other code throws InvalidAuthTokenException with a
 * message chosen by the code.
 */
package com.welvitro.ready.license.slm;

import com.welvitro.ready.license.slm.exceptions.InvalidAuthTokenException;

import java.io.IOException;

import org.apache.http.HttpStatus;

public class DefaultLoginService {

    /**
     * For example, 403 gives "Auth token revoked", 404 gives "Auth token does not exist", and 500
     * falls to the generic server-error message.
     */
    public void check(int statusCode) throws IOException, InvalidAuthTokenException {
        if (statusCode != HttpStatus.SC_OK) {
            String errorMessage;
            switch (statusCode) {
                case BaseService.WRONG_CREDENTIALS_ERROR:
                    errorMessage = "Auth token expired";
                    break;
                case HttpStatus.SC_FORBIDDEN:
                    errorMessage = "Auth token revoked";
                    break;
                case HttpStatus.SC_NOT_FOUND:
                    errorMessage = "Auth token does not exist";
                    break;
                case BaseService.SC_PROXY_CONNECTION_ERROR:
                    throw new IOException("Bad gateway.");
                default:
                    errorMessage = "An unexpected license server error occurred.\nPlease verify if the HTTP/HTTPS protocol in the license server address is correct.";
            }
            throw new InvalidAuthTokenException(errorMessage);
        }
    }
}
