// Stand-in for the functional-test platform's virtual service on a TCP port.
package com.eviware.soapui.impl.support;

import com.eviware.soapui.model.mock.GenericMockService;

public interface TcpMockService extends GenericMockService {
    void setPort(int port);
}
