// Stand-in for the functional-test platform's SOAP helpers (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support.soap;

import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.model.iface.Attachment;

import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapUtils {

    /**
     * The operation a SOAP request is meant for: one whose request element is the first element of
     * the body and whose SOAPAction matches (a blank action matches when none is required), or null.
     */
    public static WsdlOperation findOperationForRequest(SoapVersion soapVersion, String soapAction, XmlObject requestContent,
                                                        List<WsdlOperation> operations, boolean requireSoapVersion,
                                                        boolean requireSoapAction, Attachment[] attachments) {
        String bodyElement = getBodyElementName(requestContent, soapVersion);
        for (WsdlOperation operation : operations) {
            if (requireSoapVersion && operation.getSoapVersion() != soapVersion) {
                continue;
            }
            boolean actionMatches = soapAction != null && soapAction.equals(operation.getAction());
            if (!actionMatches && (requireSoapAction || (soapAction != null && !soapAction.isEmpty()))) {
                continue;
            }
            if (operation.getRequestElementName().equals(bodyElement)) {
                return operation;
            }
        }
        return null;
    }

    private static String getBodyElementName(XmlObject requestContent, SoapVersion soapVersion) {
        Node node = requestContent.getDomNode();
        Element envelope = node instanceof Document ? ((Document) node).getDocumentElement() : (Element) node;
        for (Node body = envelope.getFirstChild(); body != null; body = body.getNextSibling()) {
            if ("Body".equals(body.getLocalName()) && soapVersion.getEnvelopeNamespace().equals(body.getNamespaceURI())) {
                for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        return child.getLocalName();
                    }
                }
            }
        }
        return null;
    }
}
