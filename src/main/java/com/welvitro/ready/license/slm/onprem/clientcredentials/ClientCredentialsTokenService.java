package com.welvitro.ready.license.slm.onprem.clientcredentials;

import com.welvitro.ready.license.slm.BaseService;
import com.welvitro.ready.license.slm.exceptions.InvalidClientCredentialException;
import com.welvitro.ready.license.slm.exceptions.UnexpectedLicenseServerErrorException;
import com.welvitro.ready.license.slm.onprem.SlmOnPremUrlProvider;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Implements functionality, which requests Client Credentials Access Token from the License Server.
 */
public class ClientCredentialsTokenService extends BaseService {
	/**
	 * The id and secret are substituted in that order and must already be form-encoded. The other
	 * parameters are fixed text.
	 */
	private static final String CLIENT_CREDENTIAL_FORM_TEMPLATE = "grant_type=client_credentials" +
			"&client_id=%s" +
			"&client_secret=%s" +
			"&scope=openid profile";

	public ClientCredentialsTokenService() {
	}

	/**
	 * Package-private so that code in this package can supply its own HTTP client and context.
	 */
	ClientCredentialsTokenService(HttpClient httpClient, HttpClientContext httpClientContext) {
		super(httpClient, httpClientContext);
	}

	/**
	 * Requests an OAuth2 access token from the Auth Server via OAuth Client credentials.
	 * @param clientId  Registered clientId also is stored at the Auth Server
	 * @param clientSecret  Secret credentials, associated with clientId
	 * @param slmUrlProvider provides the access token endpoint of the license server
	 * @return accessToken
	 * @throws InvalidClientCredentialException in case the server rejects the client credentials
	 */
	public String getAccessTokenFromClientCredentials(String clientId, String clientSecret,
													  SlmOnPremUrlProvider slmUrlProvider)
			throws InvalidClientCredentialException, UnexpectedLicenseServerErrorException, IOException {
		String getTokenUrl = slmUrlProvider.getAccessTokenEndpoint();

		HttpPost request = new HttpPost(getTokenUrl);
		request.addHeader(HttpHeaders.CONTENT_TYPE, "application/x-www-form-urlencoded");
		// body content for fetch accessToken with clientCredentials flow
		HttpEntity requestEntity = new StringEntity( //
				String.format(CLIENT_CREDENTIAL_FORM_TEMPLATE, encodeFormValue(clientId), encodeFormValue(clientSecret)), //
				ContentType.APPLICATION_FORM_URLENCODED);
		request.setEntity(requestEntity);

		ServiceResponse serviceResponse = sendRequest(request);
		// On 200 the body is replaced in the log, so the access token is never written there.
		// Error bodies are logged in full.
		if (logger.isDebugEnabled()) {
			logger.debug("SLM ON-PREM access token request: {}", request);
			logger.debug("SLM ON-PREM access token response: {} {}", serviceResponse.getStatusCode(),
					serviceResponse.getStatusCode() == HttpStatus.SC_OK ? "(access token redacted)" : serviceResponse.getResponseBody());
		}

		switch (serviceResponse.getStatusCode()) {
			case HttpStatus.SC_OK:
				// The whole response body is returned as the token; it is not parsed here.
				return serviceResponse.getResponseBody();
			case HttpStatus.SC_UNAUTHORIZED:
				throw new InvalidClientCredentialException("Token input is not matching for clientcredentials and may be invalid or expired.");
			case HttpStatus.SC_BAD_GATEWAY:
				// A 502 surfaces as IOException, which the caller treats differently from rejected
				// credentials.
				throw new IOException("Bad gateway.");

			default:
				// Any other status, for example 403 or 500, logs the body and fails with the
				// generic server error.
				logApiError(serviceResponse.getResponseBody());
				throw new UnexpectedLicenseServerErrorException("An unexpected license server error occurred.\nPlease verify if the HTTP/HTTPS protocol in the license server address is correct.");
		}
	}

	private static String encodeFormValue(String value) {
		// Null passes through, and String.format then inserts the text "null". For example, "a
		// b&c" becomes "a+b%26c".
		return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
