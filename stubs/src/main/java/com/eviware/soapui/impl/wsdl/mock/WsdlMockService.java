// Stand-in for the functional-test platform's WsdlMockService (no part holds the platform).
package com.eviware.soapui.impl.wsdl.mock;

public class WsdlMockService {
}
