// Stand-in for the functional-test platform's registry of transports by protocol (no part holds the platform).
package com.eviware.soapui.impl.wsdl.submit;

import com.eviware.soapui.impl.wsdl.submit.transports.http.HttpClientRequestTransport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestTransportRegistry {
    private static final Map<String, RequestTransport> transports = new ConcurrentHashMap<>();

    static {
        HttpClientRequestTransport http = new HttpClientRequestTransport();
        transports.put("http", http);
        transports.put("https", http);
    }

    public static RequestTransport getTransport(String protocol) throws MissingTransportException {
        RequestTransport transport = transports.get(protocol.toLowerCase());
        if (transport == null) {
            throw new MissingTransportException("Missing transport for protocol " + protocol);
        }
        return transport;
    }

    public static class MissingTransportException extends Exception {
        public MissingTransportException(String message) {
            super(message);
        }
    }
}
