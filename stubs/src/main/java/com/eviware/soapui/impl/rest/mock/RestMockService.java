// Stand-in for the functional-test platform's RestMockService (no part holds the platform).
package com.eviware.soapui.impl.rest.mock;

public class RestMockService {
}
