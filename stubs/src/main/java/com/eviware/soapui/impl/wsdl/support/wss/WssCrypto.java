// Stand-in for the functional-test platform's key store of a project (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support.wss;

import com.eviware.soapui.impl.wsdl.support.wss.crypto.CryptoType;

public class WssCrypto {
    private String source;
    private final String password;
    private final CryptoType type;

    public WssCrypto(String source, String password, CryptoType type) {
        this.source = source;
        this.password = password;
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLabel() {
        return new java.io.File(source).getName();
    }

    public String getPassword() {
        return password;
    }

    public CryptoType getType() {
        return type;
    }
}
