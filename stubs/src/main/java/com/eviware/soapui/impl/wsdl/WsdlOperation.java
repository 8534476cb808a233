// Stand-in for the functional-test platform's WSDL operation (no part holds the platform): an
// <operation> of a SOAP interface with its name, SOAPAction and the elements its request and
// response bodies hold; its SOAP version is that of its binding.
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.model.iface.Operation;

import javax.xml.namespace.QName;

public class WsdlOperation extends AbstractWsdlModelItem<ModelItemConfig> implements Operation {

    private final WsdlInterface wsdlInterface;

    public WsdlOperation(WsdlInterface wsdlInterface, ModelItemConfig config) {
        super(config, wsdlInterface, "/operation.png");
        this.wsdlInterface = wsdlInterface;
    }

    @Override
    public WsdlInterface getInterface() {
        return wsdlInterface;
    }

    public String getAction() {
        return getConfig().getDomNode().getAttribute("action");
    }

    public String getRequestElementName() {
        return getConfig().getDomNode().getAttribute("requestElement");
    }

    public QName getResponseElementName() {
        return QName.valueOf(getConfig().getDomNode().getAttribute("responseElement"));
    }

    public SoapVersion getSoapVersion() {
        return wsdlInterface.getSoapVersion();
    }
}
