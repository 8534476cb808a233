// Stand-in for the functional-test platform's virtual service (no part holds the platform).
package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;

public interface GenericMockService extends MockService {

    boolean getAutoStart();

    void setAutoStart(boolean autoStart);

    MockRunner start() throws Exception;

    VirtConstraints getConstraints();

    void runStartScript(WsdlMockRunContext context, MockRunner runner) throws Exception;

    void runStopScript(WsdlMockRunContext context, MockRunner runner) throws Exception;
}
