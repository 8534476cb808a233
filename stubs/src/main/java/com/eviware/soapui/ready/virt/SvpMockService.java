// Stand-in for the functional-test platform's ServiceV virt (no part holds the platform): a mock
// service that the ServiceV engine can run.
package com.eviware.soapui.ready.virt;

import com.eviware.soapui.model.mock.GenericMockService;

public interface SvpMockService extends GenericMockService {
}
