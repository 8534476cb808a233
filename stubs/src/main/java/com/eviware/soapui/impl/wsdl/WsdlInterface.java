// Stand-in for the functional-test platform's SOAP interface: a WSDL binding of a project (no part
// holds the platform).
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.support.AbstractInterface;

public class WsdlInterface extends AbstractInterface<ModelItemConfig> {
    public static final String TYPE = "wsdl";

    public WsdlInterface(WsdlProject project, ModelItemConfig config) {
        super(config, project, "/interface.png");
    }
}
