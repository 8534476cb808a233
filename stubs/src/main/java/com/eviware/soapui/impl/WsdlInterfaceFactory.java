// Stand-in for the functional-test platform's WSDL import (no part holds the platform): reads the
// WSDL and adds one SOAP interface a binding, with the addresses of the ports that use it.
package com.eviware.soapui.impl;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.SoapUIException;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import java.util.ArrayList;
import java.util.List;

public class WsdlInterfaceFactory {
    public static WsdlInterface[] importWsdl(WsdlProject project, String url, boolean createRequests) throws SoapUIException {
        Definition definition;
        try {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", false);
            definition = reader.readWSDL(url);
        } catch (Exception e) {
            throw new SoapUIException("Could not read the WSDL " + url, e);
        }
        List<WsdlInterface> interfaces = new ArrayList<>();
        for (Object bindingObject : definition.getAllBindings().values()) {
            Binding binding = (Binding) bindingObject;
            WsdlInterface iface = (WsdlInterface) project.addNewInterface(binding.getQName().getLocalPart(), WsdlInterface.TYPE);
            iface.setDefinition(url);
            for (Object serviceObject : definition.getAllServices().values()) {
                for (Object portObject : ((Service) serviceObject).getPorts().values()) {
                    Port port = (Port) portObject;
                    if (port.getBinding() != null && binding.getQName().equals(port.getBinding().getQName())) {
                        for (Object element : port.getExtensibilityElements()) {
                            String address = element instanceof SOAPAddress ? ((SOAPAddress) element).getLocationURI()
                                    : element instanceof SOAP12Address ? ((SOAP12Address) element).getLocationURI() : null;
                            if (address != null) {
                                iface.addEndpoint(address);
                            }
                        }
                    }
                }
            }
            interfaces.add(iface);
        }
        if (interfaces.isEmpty()) {
            throw new SoapUIException("The WSDL " + url + " has no binding");
        }
        return interfaces.toArray(new WsdlInterface[0]);
    }
}
