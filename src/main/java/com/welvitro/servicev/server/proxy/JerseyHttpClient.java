/*
 * Wraps one Jersey client that sends HTTP requests accepting JSON to given URIs and returns the
 * raw ClientResponse. The client is built once with the TLS configuration from
 * getClientConfigWithoutCertificateValidation and starts with basic authentication for a default
 * user. setAuthorizationHeaderValue swaps that authentication filter, so the change affects
 * requests sent after the call.
 */
package com.welvitro.servicev.server.proxy;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.client.urlconnection.HTTPSProperties;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang.StringUtils;

public class JerseyHttpClient {

    private final String ACCEPT_MEDIA_TYPE = "application/json";

    /**
     * Kept so the current authentication filter can be removed before its replacement is added;
     * otherwise both filters would run on each request.
     */
    private ClientFilter authFilter;
    private Client client;

    public JerseyHttpClient() throws KeyManagementException, NoSuchAlgorithmException {
        client = Client.create(getClientConfigWithoutCertificateValidation());
        authFilter = new HTTPBasicAuthFilter("defaultUser", "<default-password>");
        client.addFilter(authFilter);
    }

    /**
     * Each request method builds a fresh WebResource from the shared client, so whatever filters
     * are current apply. The Accept header is always application/json, while the Content-Type is
     * the caller's mediaType.
     */
    ClientResponse postString(URI resource, String entity, String mediaType) {
        WebResource ws = client.resource(resource);
        return ws.type(mediaType).accept(ACCEPT_MEDIA_TYPE).post(ClientResponse.class, entity);
    }

    ClientResponse post(URI resource, byte[] entity, String mediaType) {
        WebResource ws = client.resource(resource);
        return ws.type(mediaType).accept(ACCEPT_MEDIA_TYPE).post(ClientResponse.class, entity);
    }

    /**
     * Sends a PUT with no body; the no-body post below works the same way.
     */
    ClientResponse put(URI resource) {
        WebResource ws = client.resource(resource);
        return ws.accept(ACCEPT_MEDIA_TYPE).put(ClientResponse.class);
    }

    ClientResponse put(URI resource, byte[] entity, String mediaType) {
        WebResource ws = client.resource(resource);
        return ws.type(mediaType).accept(ACCEPT_MEDIA_TYPE).put(ClientResponse.class, entity);
    }

    ClientResponse post(URI resource) {
        WebResource ws = client.resource(resource);
        return ws.accept(ACCEPT_MEDIA_TYPE).post(ClientResponse.class);
    }

    ClientResponse get(URI resource) {
        WebResource ws = client.resource(resource);
        return ws.accept(ACCEPT_MEDIA_TYPE).get(ClientResponse.class);
    }

    ClientResponse delete(URI resource) {
        WebResource ws = client.resource(resource);
        return ws.accept(ACCEPT_MEDIA_TYPE).delete(ClientResponse.class);
    }

    private ClientConfig getClientConfigWithoutCertificateValidation() throws NoSuchAlgorithmException, KeyManagementException {

        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, new TrustManager[]{new X509TrustManager() {

            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                    throws CertificateException {
            }

            public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                    throws CertificateException {
            }
        }}, new SecureRandom());

        ClientConfig config = new DefaultClientConfig();
        config.getProperties().put(
                HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
                new HTTPSProperties(new HostnameVerifier() {
                    public boolean verify(String arg0, SSLSession arg1) {
                        return true;
                    }
                }, sc));
        return config;
    }

    /**
     * Null or blank values fall back to the defaults, and non-blank values are trimmed. Any
     * username other than the default gets standard basic authentication. The default username
     * instead sends just the password as the Authorization header through
     * BackwardCompatibilityAuthenticationClientFilter. Example: ("  admin ", "") gives basic
     * authentication for "admin" with the default password, while (null, "secret") sends "secret"
     * as the header value.
     */
    public void setAuthorizationHeaderValue(String usernameValue, String passwordValue) {
        client.removeFilter(authFilter);
        String username = StringUtils.defaultIfBlank(usernameValue, "defaultUser").trim();
        String password = StringUtils.defaultIfBlank(passwordValue, "<default-password>").trim();
        if (!username.equals("defaultUser")){
            authFilter = new HTTPBasicAuthFilter(username, password);
        }
        else{
            authFilter = new BackwardCompatibilityAuthenticationClientFilter(password);
        }
        client.addFilter(authFilter);
    }

}
