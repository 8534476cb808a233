// Stand-in for the functional-test platform's mock request (no part holds the platform): an HTTP
// request to a mock service read as a SOAP message.
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.model.iface.Attachment;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class WsdlMockRequest {

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final WsdlMockRunContext context;
    private final String requestContent;

    public WsdlMockRequest(HttpServletRequest request, HttpServletResponse response, WsdlMockRunContext context) throws IOException {
        this.request = request;
        this.response = response;
        this.context = context;
        String encoding = request.getCharacterEncoding();
        requestContent = IOUtils.toString(request.getInputStream(), encoding == null ? "UTF-8" : encoding);
    }

    public HttpServletRequest getHttpRequest() {
        return request;
    }

    public HttpServletResponse getHttpResponse() {
        return response;
    }

    public WsdlMockRunContext getContext() {
        return context;
    }

    public String getRequestContent() {
        return requestContent;
    }

    public SoapVersion getSoapVersion() {
        return SoapVersion.Utils.getSoapVersionForContentType(request.getContentType(), SoapVersion.Soap11);
    }

    /** SOAP 1.1 carries the action in the SOAPAction header, SOAP 1.2 in the content type. */
    public String getSoapAction() {
        String action = request.getHeader("SOAPAction");
        String contentType = request.getContentType();
        if (action == null && contentType != null && contentType.contains("action=")) {
            action = contentType.substring(contentType.indexOf("action=") + 7).split(";")[0];
        }
        return action == null ? null : action.replace("\"", "").trim();
    }

    public XmlObject getRequestXmlObject() throws XmlException {
        return XmlObject.Factory.parse(requestContent);
    }

    public Attachment[] getRequestAttachments() {
        return new Attachment[0];
    }
}
