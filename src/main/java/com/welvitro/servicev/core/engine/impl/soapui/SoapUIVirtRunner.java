package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.impl.wsdl.panels.mockoperation.WsdlMockResultMessageExchange;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.impl.AbstractVirtRunner;
import com.welvitro.servicev.core.engine.impl.DefaultTransactionLog;
import com.welvitro.servicev.core.engine.impl.DefaultVirtChannelConnector;
import com.welvitro.servicev.core.engine.thread.ResourceMonitor;
import com.welvitro.servicev.core.engine.thread.VirtThreadPoolImpl;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.core.model.VirtResponse;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.event.SvpOnRequestMessage;
import com.welvitro.servicev.event.SvpOnResponseMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.SynchronousQueue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.engio.mbassy.listener.Handler;

import org.mortbay.jetty.HttpConnection;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.AbstractHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves one mock-service virt on its port and path of this machine with a Jetty server of its
 * own: each request is counted on the bus, delayed as the virt's constraints say, dispatched to the
 * virt (a failed dispatch is answered with a fault) and logged.
 */
public class SoapUIVirtRunner extends AbstractVirtRunner<SoapUIHttpVirt<?>, WsdlMockResultMessageExchange> {

    private static final Logger log = LoggerFactory.getLogger(SoapUIVirtRunner.class);
    private static final int CORE_THREADS = 2;
    private static final int MAX_THREADS = 50;

    private final Server server = new Server();

    SoapUIVirtRunner(SoapUIHttpVirt<?> virt, ReadyApiEventBus eventBus) {
        super(virt, eventBus);
        transactionLog = new DefaultTransactionLog<>(this);
        server.addConnector(new DefaultVirtChannelConnector(virt.getGenericMockService().getPort(),
                new VirtThreadPoolImpl(virt.getName(), CORE_THREADS, MAX_THREADS, new SynchronousQueue<>())));
        server.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch)
                    throws IOException {
                String path = virt.getGenericMockService().getPath();
                if (path == null || target.startsWith(path)) {
                    serve(new HttpServletRequestWithCachedContent(request), response);
                    HttpConnection.getCurrentConnection().getRequest().setHandled(true);
                }
            }
        });
        server.addLifeCycle(new ResourceMonitor(server));
    }

    void start() throws Exception {
        onStart();
        try {
            server.start();
        } catch (Exception e) {
            server.stop();
            onStop();
            throw e;
        }
    }

    void stop() throws Exception {
        server.stop();
    }

    /** The virt stops serving once its stop message has gone to every handler. */
    @Handler(priority = -1)
    public void handleStopped(SvpOnVirtStopMessage<?> message) {
        if (isMessageForMe(message.getVirtRunner())) {
            onStop();
        }
    }

    private void serve(HttpServletRequest request, HttpServletResponse response) {
        getEventBus().post(new SvpOnRequestMessage(this));
        HttpVirtRequest virtRequest = new HttpVirtRequest() {
            public HttpServletRequest getHttpServletRequest() {
                return request;
            }

            public HttpServletResponse getHttpServletResponse() {
                return response;
            }
        };
        virt.simulateDelay();
        try {
            log(virt.dispatch(this, virtRequest));
        } catch (VirtDispatchException e) {
            Throwable cause = e.getCause() == null ? e : e.getCause();
            log.info("Virt [{}] could not dispatch a request: {}", virt.getName(), cause.getMessage());
            try {
                log(virt.createFaultResponse(virtRequest, cause.getMessage()));
            } catch (Exception faultFailure) {
                log.error("Could not answer with a fault", faultFailure);
            }
        }
        getEventBus().post(new SvpOnResponseMessage(this));
    }

    private void log(VirtResponse response) {
        if (response instanceof SoapUIHttpVirtResponse) {
            WsdlMockResult result = ((SoapUIHttpVirtResponse) response).getMockResult();
            transactionLog.addTransaction(Collections.singletonList(new WsdlMockResultMessageExchange(result, result.getMockResponse())));
        }
    }
}
