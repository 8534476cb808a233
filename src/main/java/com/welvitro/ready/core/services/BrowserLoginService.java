package com.welvitro.ready.core.services;

import com.welvitro.ready.core.model.BrowserLoginModel;
import com.welvitro.ready.util.ReadyTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Logs the user in through the browser: OAuth 2 authorization code with PKCE. openBrowser opens
 * the login page and returns the code verifier; the code that the login page hands back is then
 * exchanged for the token data (JSON) with processAuthCode.
 */
public class BrowserLoginService {
    private final BrowserLoginModel model;

    public BrowserLoginService(BrowserLoginModel model) {
        this.model = model;
    }

    public String openBrowser() throws NoSuchAlgorithmException, IOException {
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        String verifier = base64Url(random);
        String challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));

        Map<String, String> query = new LinkedHashMap<>();
        query.put("response_type", "code");
        query.put("client_id", model.getClientId());
        query.put("redirect_uri", model.getRedirectUri());
        query.put("scope", "openid offline_access");
        query.put("code_challenge", challenge);
        query.put("code_challenge_method", "S256");
        if (model.getAudience() != null) {
            query.put("audience", model.getAudience());
        }
        ReadyTools.openURL(model.getAuthorizeUrl() + "?" + form(query));
        return verifier;
    }

    /**
     * Returns the token response of the server, or null when it refuses the code.
     */
    public String processAuthCode(String code, String verifier) throws IOException {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("grant_type", "authorization_code");
        parameters.put("client_id", model.getClientId());
        parameters.put("code", code);
        parameters.put("code_verifier", verifier);
        parameters.put("redirect_uri", model.getRedirectUri());
        return postToTokenEndpoint(parameters);
    }

    /**
     * Returns the token response with a new access token, or null when the server refuses.
     */
    public String getAccessTokenFromRefreshToken(String refreshToken) throws IOException {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("grant_type", "refresh_token");
        parameters.put("client_id", model.getClientId());
        parameters.put("refresh_token", refreshToken);
        return postToTokenEndpoint(parameters);
    }

    private String postToTokenEndpoint(Map<String, String> parameters) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(model.getTokenUrl()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form(parameters).getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String form(Map<String, String> parameters) {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameter.getValue()), StandardCharsets.UTF_8));
        }
        return form.toString();
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
