// Stand-in for the functional-test platform's WSDL import (no part holds the platform): reads the
// WSDL and adds one SOAP interface a binding, with its operations and the addresses of the ports
// that use it.
package com.eviware.soapui.impl;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.support.SoapUIException;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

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
            addOperations(iface, binding, definition.getTargetNamespace());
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

    /**
     * An operation of the binding: a document-style request holds the element of its message's first
     * part, an RPC-style one an element named after the operation (its response, the name + "Response").
     */
    private static void addOperations(WsdlInterface iface, Binding binding, String targetNamespace) {
        String bindingStyle = null;
        for (Object element : binding.getExtensibilityElements()) {
            if (element instanceof SOAP12Binding) {
                iface.setSoapVersion(SoapVersion.Soap12);
                bindingStyle = ((SOAP12Binding) element).getStyle();
            } else if (element instanceof SOAPBinding) {
                bindingStyle = ((SOAPBinding) element).getStyle();
            }
        }
        for (Object operationObject : binding.getBindingOperations()) {
            BindingOperation operation = (BindingOperation) operationObject;
            String action = null;
            String style = bindingStyle;
            for (Object element : operation.getExtensibilityElements()) {
                if (element instanceof SOAPOperation) {
                    action = ((SOAPOperation) element).getSoapActionURI();
                    style = ((SOAPOperation) element).getStyle() == null ? style : ((SOAPOperation) element).getStyle();
                } else if (element instanceof SOAP12Operation) {
                    action = ((SOAP12Operation) element).getSoapActionURI();
                    style = ((SOAP12Operation) element).getStyle() == null ? style : ((SOAP12Operation) element).getStyle();
                }
            }
            Input input = operation.getOperation().getInput();
            Output output = operation.getOperation().getOutput();
            QName request = "rpc".equals(style) || input == null ? null : firstPartElement(input.getMessage());
            QName response = "rpc".equals(style) || output == null ? null : firstPartElement(output.getMessage());
            iface.addNewOperation(operation.getName(), action == null ? "" : action,
                    request == null ? operation.getName() : request.getLocalPart(),
                    response == null ? new QName(targetNamespace, operation.getName() + "Response") : response);
        }
    }

    private static QName firstPartElement(Message message) {
        if (message != null) {
            for (Object part : message.getOrderedParts(null)) {
                if (((Part) part).getElementName() != null) {
                    return ((Part) part).getElementName();
                }
            }
        }
        return null;
    }
}
