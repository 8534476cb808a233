// Stand-in for the functional-test platform's SOAP virt operation (no part holds the platform): the
// named answers a virt gives to one WSDL operation (a <mockOperation> naming its interface and
// operation), and which of them it gives.
package com.eviware.soapui.ready.virt.wsdl;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.wsdl.WsdlOperation;

public class WsdlMockOperationPro extends AbstractMockOperation {

    private final WsdlOperation operation;

    WsdlMockOperationPro(WsdlMockServicePro mockService, ModelItemConfig config, WsdlOperation operation) {
        super(mockService, config);
        this.operation = operation;
    }

    public WsdlOperation getOperation() {
        return operation;
    }
}
