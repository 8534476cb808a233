/*
 * Produces SOAP responses for a WSDL virtual service when the normal dispatch path does not
 * answer. errorDispatch works out which mock operation a request targets by matching its SOAP
 * version, SOAPAction and body against the service's operations. It attaches that operation to a
 * mock result and lets the inherited createErrorResponse fill it. createFaultResponse instead
 * writes a SOAP fault with status 500 straight to the servlet response, then records the same
 * outcome in a finished mock result. Both methods wrap their result as a SoapUIHttpVirtResponse
 * for the incoming request.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRequest;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.panels.mockoperation.WsdlMockResultMessageExchange;
import com.eviware.soapui.impl.wsdl.support.soap.SoapMessageBuilder;
import com.eviware.soapui.impl.wsdl.support.soap.SoapUtils;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockOperationPro;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class SoapUIWsdlVirt extends SoapUIHttpVirt<AbstractHttpMockService> {

    /**
     * Package-private; errorDispatch casts the service to WsdlMockServicePro, so it must be that
     * type at runtime.
     */
    SoapUIWsdlVirt(AbstractHttpMockService genericMockService, ListenerRegistry listenerRegistry) {
        super(genericMockService, listenerRegistry);
    }

    @Override
    protected HttpVirtResponse errorDispatch(VirtContext ctx, HttpVirtRequest request) throws Exception {
        // Wrapping the servlet request and response in a WsdlMockRequest is what supplies the SOAP
        // version, action, XML body and attachments used for operation lookup below.
        WsdlMockRequest mockRequest = new WsdlMockRequest(request.getHttpServletRequest(), request.getHttpServletResponse(),
                new WsdlMockRunContext(getGenericMockService(), null));
        WsdlMockResult result = new WsdlMockResult(mockRequest);
        SoapVersion soapVersion = mockRequest.getSoapVersion();
        String soapAction = mockRequest.getSoapAction();

        // A service of any other AbstractHttpMockService subtype fails here with
        // ClassCastException.
        WsdlMockServicePro wsdlMockService = (WsdlMockServicePro) getGenericMockService();
        List<WsdlOperation> operations = new ArrayList<WsdlOperation>();
        // The cast through the raw List turns the generic mock operation list into
        // WsdlMockOperationPro elements without a compile-time check, so each element must be that
        // type at runtime.
        for (WsdlMockOperationPro wsdlMockOperation : (List<WsdlMockOperationPro>) (List) wsdlMockService.getMockOperationList()) {
            operations.add(wsdlMockOperation.getOperation());
        }
        // The service's require flags decide whether a mismatched SOAP version or SOAPAction rules
        // an operation out or is tolerated during matching.
        WsdlOperation operation = SoapUtils.findOperationForRequest(soapVersion, soapAction, mockRequest.getRequestXmlObject(),
                operations, wsdlMockService.isRequireSoapVersion(), wsdlMockService.isRequireSoapAction(),
                mockRequest.getRequestAttachments());
        // The matched WSDL operation is mapped back to its mock operation, so the error response
        // is built in that operation's context.
        result.setMockOperation((MockOperation) wsdlMockService.getMockOperation(operation));

        // Inherited; fills the result that was prepared above.
        createErrorResponse(result);

        return new SoapUIHttpVirtResponse(request, result);
    }

    @Override
    HttpVirtResponse createFaultResponse(HttpVirtRequest request, String faultMessage) throws Exception {
        HttpServletResponse httpServletResponse = request.getHttpServletResponse();
        // Status and content type are set before anything is written, because once the body starts
        // the servlet response may already be committed.
        httpServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        // When the request content type matches no SOAP version, SOAP 1.1 is used. The same lookup
        // is repeated for the fault envelope, so the header and the body always name one version.
        httpServletResponse.setContentType(SoapVersion.Utils.getSoapVersionForContentType(
                request.getHttpServletRequest().getContentType(), SoapVersion.Soap11).getContentType());
        httpServletResponse.getWriter().print(
                SoapMessageBuilder.buildFault(
                        "Server", faultMessage,
                        SoapVersion.Utils.getSoapVersionForContentType(request.getHttpServletRequest().getContentType(),
                                SoapVersion.Soap11))
        );

        // Build a mock result describing the fault that was written
        WsdlMockRequest mockRequest = new WsdlMockRequest(request.getHttpServletRequest(), httpServletResponse,
                new WsdlMockRunContext(getGenericMockService(), null));
        WsdlMockResult result = new WsdlMockResult(mockRequest);
        // The result stores the plain fault message, not the SOAP envelope written to the response
        // above.
        result.setResponseContent(faultMessage);
        result.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        result.finish();
        // The message exchange is built only after finish, from the finished result and its mock
        // response.
        result.setMessageExchange(new WsdlMockResultMessageExchange(result, result.getMockResponse()));

        return new SoapUIHttpVirtResponse(request, result);
    }

}
