// Stand-in for the functional-test platform's plain (http) socket factory (no part holds the
// platform); the HTTP client library's plain factory does the work.
package com.eviware.soapui.impl.wsdl.support.http;

import org.apache.http.conn.socket.PlainConnectionSocketFactory;

public class SoapUIPlainSocketFactory extends PlainConnectionSocketFactory {
}
