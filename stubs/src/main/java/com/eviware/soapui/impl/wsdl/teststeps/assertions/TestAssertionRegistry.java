// Stand-in for the functional-test platform's TestAssertionRegistry (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.assertions;

public class TestAssertionRegistry {
}
