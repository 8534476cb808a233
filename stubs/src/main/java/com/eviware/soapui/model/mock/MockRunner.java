// Stand-in for the functional-test platform's mock runner (no part holds the platform): what
// answers the requests of one mock service.
package com.eviware.soapui.model.mock;

public interface MockRunner {

    Object getMockContext();
}
