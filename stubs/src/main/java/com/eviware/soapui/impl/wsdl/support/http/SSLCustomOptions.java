// Stand-in for the functional-test platform's TLS options (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support.http;

public enum SSLCustomOptions {
    BAN_WEAK_CIPHERS
}
