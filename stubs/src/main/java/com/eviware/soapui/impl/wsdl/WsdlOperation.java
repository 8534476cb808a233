// Stand-in for the functional-test platform's WSDL operation (no part holds the platform): its
// name, SOAPAction, the element its request body holds, and the SOAP version of its binding.
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;

public class WsdlOperation {

    private final String name;
    private final String action;
    private final String requestElementName;
    private final SoapVersion soapVersion;

    public WsdlOperation(String name, String action, String requestElementName, SoapVersion soapVersion) {
        this.name = name;
        this.action = action;
        this.requestElementName = requestElementName;
        this.soapVersion = soapVersion;
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public String getRequestElementName() {
        return requestElementName;
    }

    public SoapVersion getSoapVersion() {
        return soapVersion;
    }
}
