package com.welvitro.ready.testserver.license;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.inject.Singleton;
import javax.ws.rs.NotFoundException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Posts a licence usage request and returns the token of the answer.
 */
@Singleton
public class LicenseUsageTokenRequester {

    /**
     * NotFoundException when the licence is unknown there; IOException for any other failure.
     */
    public String postRequest(String json, String url) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            int status = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (status == 404) {
                throw new NotFoundException(body);
            }
            if (status / 100 != 2) {
                throw new IOException("Licence usage request failed with status " + status + ": " + body);
            }
            JsonNode token = new ObjectMapper().readTree(body).get("token");
            if (token == null) {
                throw new IOException("Licence usage answer has no token: " + body);
            }
            return token.asText();
        }
    }
}
