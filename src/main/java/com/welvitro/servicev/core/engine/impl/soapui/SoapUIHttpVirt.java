package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunner;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.servicev.core.engine.impl.AbstractVirt;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A virt made from a project's HTTP mock service: its mock runner answers each request with the
 * mock service's responses.
 */
public abstract class SoapUIHttpVirt<T extends AbstractHttpMockService>
        extends AbstractVirt<SoapUIVirtRunner, T, HttpVirtResponse, HttpVirtRequest> {

    private static final Logger log = LoggerFactory.getLogger(SoapUIHttpVirt.class);

    private final WsdlMockRunner mockRunner;

    protected SoapUIHttpVirt(T mockService, ListenerRegistry listenerRegistry) {
        super(mockService, listenerRegistry, log);
        mockRunner = new WsdlMockRunner(mockService);
    }

    @Override
    protected MockRunner getMockRunner() {
        return mockRunner;
    }

    @Override
    protected WsdlMockRunContext getMockRunContext() {
        return mockRunner.getMockContext();
    }

    @Override
    protected HttpVirtResponse regularDispatch(HttpVirtRequest request) throws VirtDispatchException {
        try {
            return new SoapUIHttpVirtResponse(request,
                    mockRunner.dispatchRequest(request.getHttpServletRequest(), request.getHttpServletResponse()));
        } catch (Exception e) {
            throw new VirtDispatchException(e);
        }
    }

    /**
     * The answer within the error window: HTTP 500 saying that the virt simulates an error.
     */
    protected void createErrorResponse(WsdlMockResult result) throws IOException {
        answerWithText(result, "Simulated error of virt [" + getName() + "]");
    }

    /**
     * Answers with HTTP 500 and the message as plain text.
     */
    protected void answerWithText(WsdlMockResult result, String message) throws IOException {
        HttpServletResponse response = result.getMockRequest().getHttpResponse();
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.setContentType("text/plain");
        response.getWriter().print(message);
        result.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        result.setResponseContent(message);
        result.finish();
    }

    /**
     * Answers a request that the virt could not dispatch with a fault that tells why.
     */
    abstract HttpVirtResponse createFaultResponse(HttpVirtRequest request, String faultMessage) throws Exception;
}
