// Stand-in for the functional-test platform's request step result: the exchange, metrics and
// assertion messages (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.impl.wsdl.submit.transports.http.support.metrics.SoapUIMetrics;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.MessageExchangeTestStepResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WsdlTestRequestStepResult extends WsdlTestStepResult implements MessageExchangeTestStepResult {
    private final SoapUIMetrics metrics = new SoapUIMetrics();
    private String endpoint;
    private String requestContent;
    private int responseStatusCode;
    private String responseContent;
    private Map<String, List<String>> responseHeaders = Collections.emptyMap();

    public WsdlTestRequestStepResult(WsdlTestStep testStep) {
        super(testStep);
    }

    public SoapUIMetrics getMetrics() {
        return metrics;
    }

    public ModelItem getModelItem() {
        return getTestStep();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getRequestContent() {
        return requestContent;
    }

    public void setRequestContent(String requestContent) {
        this.requestContent = requestContent;
    }

    public boolean hasResponse() {
        return responseContent != null;
    }

    public int getResponseStatusCode() {
        return responseStatusCode;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponse(int statusCode, String content, Map<String, List<String>> headers) {
        this.responseStatusCode = statusCode;
        this.responseContent = content;
        this.responseHeaders = headers;
    }

    public long getTimestamp() {
        return getTimeStamp();
    }
}
