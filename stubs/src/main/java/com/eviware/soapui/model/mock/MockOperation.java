// Stand-in for the functional-test platform's mock operation (no part holds the platform).
package com.eviware.soapui.model.mock;

import java.util.List;

public interface MockOperation {

    String getName();

    String getId();

    String getDescription();

    GenericMockService getMockService();

    String getDefaultResponse();

    void setDefaultResponse(String defaultResponse);

    List getMockResponses();
}
