/* Stand-in for the proxy search of the proxy-vole library, whose com.btr.proxy package no registry serves. */
package com.btr.proxy.search;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Looks for a proxy with each added strategy in turn. Java finds the http.proxyHost/http.proxyPort
 * properties, the environment finds http_proxy, the OS default is the JVM's default selector; no
 * browser settings are read.
 */
public class ProxySearch {
    public enum Strategy {
        OS_DEFAULT, BROWSER, ENV_VAR, JAVA
    }

    private final List<Strategy> strategies = new ArrayList<>();

    public void addStrategy(Strategy strategy) {
        strategies.add(strategy);
    }

    /** The selector of the first strategy that finds one, or null. */
    public ProxySelector getProxySelector() {
        for (Strategy strategy : strategies) {
            ProxySelector proxySelector = search(strategy);
            if (proxySelector != null) {
                return proxySelector;
            }
        }
        return null;
    }

    private ProxySelector search(Strategy strategy) {
        switch (strategy) {
            case JAVA:
                return fixedProxy(System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort", "80"));
            case ENV_VAR:
                String proxyUrl = System.getenv("http_proxy");
                if (proxyUrl == null || proxyUrl.isEmpty()) {
                    return null;
                }
                URI uri = URI.create(proxyUrl.contains("://") ? proxyUrl : "http://" + proxyUrl);
                return fixedProxy(uri.getHost(), String.valueOf(uri.getPort() == -1 ? 80 : uri.getPort()));
            case OS_DEFAULT:
                return ProxySelector.getDefault();
            default:
                return null;
        }
    }

    private static ProxySelector fixedProxy(String host, String port) {
        if (host == null || host.isEmpty()) {
            return null;
        }
        Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, Integer.parseInt(port)));
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        };
    }
}
