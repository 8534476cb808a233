// Stand-in for the functional-test platform's shared HTTP client (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support.http;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.ssl.SSLContexts;

import java.net.ProxySelector;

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

        public static SSLConnectionSocketFactory initSSLSocketFactory(String sslCustomOptions) {
            return initSSLSocketFactory();
        }
    }
}
