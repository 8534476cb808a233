// Stand-in for the functional-test platform's virtual service (no part holds the platform).
package com.eviware.soapui.model.mock;

public interface GenericMockService extends MockService {
    boolean getAutoStart();

    void setAutoStart(boolean autoStart);

    MockRunner start() throws Exception;
}
