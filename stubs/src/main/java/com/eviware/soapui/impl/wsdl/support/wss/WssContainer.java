// Stand-in for the functional-test platform's WS-Security container of a project: its key stores and
// the files they need (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support.wss;

import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.impl.wsdl.support.wss.crypto.CryptoType;

import java.util.ArrayList;
import java.util.List;

public class WssContainer {
    private final List<WssCrypto> cryptos = new ArrayList<>();
    private final List<ExternalDependency> externalDependencies = new ArrayList<>();

    public WssCrypto addCrypto(String source, String password, CryptoType type) {
        WssCrypto crypto = new WssCrypto(source, password, type);
        cryptos.add(crypto);
        return crypto;
    }

    public List<WssCrypto> getCryptoList() {
        return cryptos;
    }

    public void addExternalDependency(List<ExternalDependency> dependencies) {
        externalDependencies.addAll(dependencies);
    }

    public List<ExternalDependency> getExternalDependencies() {
        return externalDependencies;
    }
}
