/* Stand-in for the functional-test platform's proxy-vole helper (no part holds the platform). */
package com.eviware.soapui.impl.wsdl.support.http;

import com.btr.proxy.search.ProxySearch;

public class ProxyVoleUtil {
    /** A search of the Java proxy properties, then of the environment. */
    public ProxySearch createAutoProxySearch() {
        ProxySearch proxySearch = new ProxySearch();
        proxySearch.addStrategy(ProxySearch.Strategy.JAVA);
        proxySearch.addStrategy(ProxySearch.Strategy.ENV_VAR);
        return proxySearch;
    }
}
