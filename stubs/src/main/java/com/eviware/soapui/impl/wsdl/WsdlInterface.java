// Stand-in for the functional-test platform's SOAP interface: a WSDL binding of a project, with its
// SOAP version and its operations (<operation> children) (no part holds the platform).
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ConfigList;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.model.iface.Operation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class WsdlInterface extends AbstractInterface<ModelItemConfig> {
    public static final String TYPE = "wsdl";

    public WsdlInterface(WsdlProject project, ModelItemConfig config) {
        super(config, project, "/interface.png");
    }

    public SoapVersion getSoapVersion() {
        String soapVersion = getConfig().getDomNode().getAttribute("soapVersion");
        return soapVersion.isEmpty() ? SoapVersion.Soap11 : SoapVersion.valueOf(soapVersion);
    }

    public void setSoapVersion(SoapVersion soapVersion) {
        getConfig().getDomNode().setAttribute("soapVersion", soapVersion.name());
    }

    @Override
    public List<Operation> getOperationList() {
        List<Operation> operations = new ArrayList<>();
        for (ModelItemConfig operationConfig : new ConfigList<>(getConfig().getDomNode(), "operation", ModelItemConfig::new)) {
            operations.add(new WsdlOperation(this, operationConfig));
        }
        return operations;
    }

    public WsdlOperation getOperationByName(String name) {
        for (Operation operation : getOperationList()) {
            if (operation.getName().equals(name)) {
                return (WsdlOperation) operation;
            }
        }
        return null;
    }

    /** Adds an operation: its SOAPAction, the body element of its request and that of its response. */
    public WsdlOperation addNewOperation(String name, String action, String requestElementName, QName responseElementName) {
        ModelItemConfig operationConfig = new ModelItemConfig((org.w3c.dom.Element) getConfig().getDomNode()
                .appendChild(getConfig().getDomNode().getOwnerDocument().createElement("operation")));
        operationConfig.setName(name);
        operationConfig.getDomNode().setAttribute("action", action);
        operationConfig.getDomNode().setAttribute("requestElement", requestElementName);
        operationConfig.getDomNode().setAttribute("responseElement", responseElementName.toString());
        return new WsdlOperation(this, operationConfig);
    }
}
