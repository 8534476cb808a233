// Stand-in for the functional-test platform's mock response step: listens on its port of this
// machine, answers the first request with its response content, and keeps the request (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.NodeList;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class WsdlMockResponseTestStep extends WsdlTestStep {
    private String lastRequest;

    public WsdlMockResponseTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/mock_response.png");
    }

    public int getPort() {
        String port = getConfig().getConfigElement().getAttribute("port");
        return port.isEmpty() ? 8080 : Integer.parseInt(port);
    }

    public String getPath() {
        String path = getConfig().getConfigElement().getAttribute("path");
        return path.isEmpty() ? "/" : path;
    }

    public String getResponseContent() {
        NodeList nodes = getConfig().getConfigElement().getElementsByTagName("response");
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    public String getLastRequest() {
        return lastRequest;
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        String timeout = getConfig().getConfigElement().getAttribute("timeout");
        CompletableFuture<String> received = new CompletableFuture<>();
        HttpServer server = null;
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", getPort()), 0);
            byte[] response = testRunContext.expand(getResponseContent()).getBytes(StandardCharsets.UTF_8);
            server.createContext(getPath(), exchange -> {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, response.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response);
                }
                received.complete(request);
            });
            server.start();
            lastRequest = received.get(timeout.isEmpty() ? 60000 : Long.parseLong(timeout), TimeUnit.MILLISECONDS);
            result.setStatus(TestStepResult.TestStepStatus.OK);
        } catch (TimeoutException e) {
            result.setStatus(TestStepResult.TestStepStatus.FAILED);
            result.addMessage("No request arrived on port " + getPort());
        } catch (Exception e) {
            result.setError(e);
        } finally {
            if (server != null) {
                server.stop(0);
            }
        }
        result.stopTimer();
        return result;
    }
}
