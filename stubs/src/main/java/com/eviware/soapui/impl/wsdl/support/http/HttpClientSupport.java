// Stand-in for the functional-test platform's shared HTTP client (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support.http;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.ssl.SSLContexts;

import java.net.ProxySelector;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

public class HttpClientSupport {
    private static final HttpRoutePlanner routePlanner = new SystemDefaultRoutePlanner(ProxySelector.getDefault());
    private static final CloseableHttpClient httpClient = HttpClients.custom().setRoutePlanner(routePlanner).build();

    public static CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    public static HttpRoutePlanner getRoutePlanner() {
        return routePlanner;
    }

    public static class SoapUIHttpClient {
        public static SSLConnectionSocketFactory initSSLSocketFactory() {
            return new SSLConnectionSocketFactory(SSLContexts.createDefault());
        }

        /**
         * BAN_WEAK_CIPHERS leaves out the export, null, anonymous, DES, 3DES and RC4 suites.
         */
        public static SSLConnectionSocketFactory initSSLSocketFactory(SSLCustomOptions sslCustomOptions) {
            if (sslCustomOptions != SSLCustomOptions.BAN_WEAK_CIPHERS) {
                return initSSLSocketFactory();
            }
            SSLContext sslContext = SSLContexts.createDefault();
            String[] strongCipherSuites = Arrays.stream(sslContext.getSupportedSSLParameters().getCipherSuites())
                    .filter(suite -> !suite.matches(".*(_EXPORT|_NULL|_anon|_DES|_3DES|_RC4).*"))
                    .toArray(String[]::new);
            return new SSLConnectionSocketFactory(sslContext, null, strongCipherSuites, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        }
    }
}
