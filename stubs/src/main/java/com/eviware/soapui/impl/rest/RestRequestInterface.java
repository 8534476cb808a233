// Stand-in for the functional-test platform's REST request interface (no part holds the platform).
package com.eviware.soapui.impl.rest;

public interface RestRequestInterface {
    enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH
    }

    HttpMethod getMethod();

    RestResource getResource();
}
