// Stand-in for the functional-test platform's test step that sends a REST request (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

public interface RestTestRequestStepInterface extends HttpTestRequestStepInterface {
}
