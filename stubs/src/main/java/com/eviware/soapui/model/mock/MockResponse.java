// Stand-in for the functional-test platform's mock response (no part holds the platform).
package com.eviware.soapui.model.mock;

public interface MockResponse {

    String getName();

    String getResponseContent();
}
