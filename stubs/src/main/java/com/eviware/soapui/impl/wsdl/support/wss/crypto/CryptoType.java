// Stand-in for the functional-test platform's kinds of key store (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support.wss.crypto;

public enum CryptoType {
    KEYSTORE, TRUSTSTORE
}
