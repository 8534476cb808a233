// Stand-in for the functional-test platform's SOAP message builder (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support.soap;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringEscapeUtils;

public class SoapMessageBuilder {

    /** A SOAP envelope holding only a fault with the given code ("Server", "Client") and text. */
    public static String buildFault(String faultCode, String faultString, SoapVersion soapVersion) {
        String code = "soapenv:" + soapVersion.getFaultCode(faultCode);
        String text = StringEscapeUtils.escapeXml10(faultString);
        String fault = soapVersion == SoapVersion.Soap11
                ? "<faultcode>" + code + "</faultcode><faultstring>" + text + "</faultstring>"
                : "<soapenv:Code><soapenv:Value>" + code + "</soapenv:Value></soapenv:Code>"
                + "<soapenv:Reason><soapenv:Text xml:lang=\"en\">" + text + "</soapenv:Text></soapenv:Reason>";
        return "<soapenv:Envelope xmlns:soapenv=\"" + soapVersion.getEnvelopeNamespace() + "\"><soapenv:Body><soapenv:Fault>"
                + fault + "</soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    /** A SOAP envelope whose body holds the element, empty: the plainest message of an operation. */
    public static String buildEmptyMessage(SoapVersion soapVersion, QName element) {
        return "<soapenv:Envelope xmlns:soapenv=\"" + soapVersion.getEnvelopeNamespace() + "\"><soapenv:Body><ns:"
                + element.getLocalPart() + " xmlns:ns=\"" + StringEscapeUtils.escapeXml10(element.getNamespaceURI())
                + "\"/></soapenv:Body></soapenv:Envelope>";
    }
}
