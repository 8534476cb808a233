// Stand-in for the functional-test platform's SOAP request of an operation (no part holds the
// platform).
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.model.iface.Request;

public class WsdlRequest extends AbstractWsdlModelItem<ModelItemConfig> implements Request {
    private final AbstractInterface<?> iface;

    public WsdlRequest(AbstractInterface<?> iface, ModelItemConfig config) {
        super(config, iface, "/soap_request.png");
        this.iface = iface;
    }

    public AbstractInterface<?> getInterface() {
        return iface;
    }
}
