// Stand-in base of the functional-test platform's request steps: sends the step's request to its
// endpoint (or the active environment's endpoint when it names none or a path only), keeps the
// response, and lets its assertions judge it (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.support.http.HttpRequestTestStep;
import com.eviware.soapui.impl.wsdl.support.EnvironmentImpl;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHttpTestRequestStep extends WsdlTestStep implements HttpRequestTestStep, Assertable {
    private final TestStepRequest request;
    private WsdlTestRequestStepResult lastResult;

    protected AbstractHttpTestRequestStep(WsdlTestCase testCase, TestStepConfig config, String iconPath) {
        super(testCase, config, iconPath);
        request = new TestStepRequest(config);
    }

    public TestStepRequest getHttpRequest() {
        return request;
    }

    public TestStepRequest getTestRequest() {
        return request;
    }

    public WsdlTestRequestStepResult getLastResult() {
        return lastResult;
    }

    @Override
    public String getPropertyValue(String name) {
        if ("Response".equals(name)) {
            return lastResult == null ? null : lastResult.getResponseContent();
        }
        if ("Request".equals(name)) {
            return request.getRequestContent();
        }
        return super.getPropertyValue(name);
    }

    @Override
    public void setPropertyValue(String name, String value) {
        if ("Request".equals(name)) {
            request.setRequestContent(value);
        } else {
            super.setPropertyValue(name, value);
        }
    }

    /** The request's endpoint; a missing one or a path is taken from the active environment's endpoint. */
    public String resolveEndpoint() {
        String endpoint = request.getEndpoint();
        if (endpoint != null && !endpoint.startsWith("/")) {
            return endpoint;
        }
        EnvironmentImpl environment = getProject().getActiveEnvironment();
        String base = environment == null ? null : environment.getEndpoint();
        if (base == null) {
            throw new IllegalStateException("No endpoint for " + getName());
        }
        return endpoint == null ? base : base.replaceAll("/+$", "") + endpoint;
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestRequestStepResult result = new WsdlTestRequestStepResult(this);
        result.startTimer();
        try {
            request.applyRequestFilters(testRunContext);
            String endpoint = resolveEndpoint();
            result.setEndpoint(endpoint);
            result.setRequestContent(request.getRequestContent());
            HttpResponse<String> response = request.submit(endpoint, testRunContext, result.getMetrics());
            result.stopTimer();
            result.setTimeTaken(result.getMetrics().getTotalTimer().getDuration());
            result.setResponse(response.statusCode(), response.body(), response.headers().map());
            lastResult = result;
            result.setStatus(TestStepResult.TestStepStatus.OK);
            for (WsdlMessageAssertion assertion : getAssertions()) {
                if (!assertion.isDisabled() && assertion.assertResponse(result) == AssertionStatus.FAILED) {
                    result.setStatus(TestStepResult.TestStepStatus.FAILED);
                    for (String error : assertion.getErrors()) {
                        result.addMessage("[" + assertion.getName() + "] " + error);
                    }
                }
            }
        } catch (Exception e) {
            result.stopTimer();
            result.setError(e);
        }
        return result;
    }

    public List<WsdlMessageAssertion> getAssertions() {
        List<WsdlMessageAssertion> assertions = new ArrayList<>();
        NodeList nodes = getConfig().getConfigElement().getElementsByTagName("assertion");
        for (int i = 0; i < nodes.getLength(); i++) {
            assertions.add(WsdlMessageAssertion.create((Element) nodes.item(i), this));
        }
        return assertions;
    }

    public TestAssertion addAssertion(String type) {
        Element element = getConfig().getConfigElement();
        Element assertion = (Element) element.appendChild(element.getOwnerDocument().createElement("assertion"));
        assertion.setAttribute("type", type);
        return WsdlMessageAssertion.create(assertion, this);
    }

    public int getAssertionCount() {
        return getAssertions().size();
    }

    public List<TestAssertion> getAssertionList() {
        return new ArrayList<>(getAssertions());
    }

    public AssertionStatus getAssertableStatus() {
        AssertionStatus status = AssertionStatus.UNKNOWN;
        for (WsdlMessageAssertion assertion : getAssertions()) {
            if (assertion.getStatus() == AssertionStatus.FAILED) {
                return AssertionStatus.FAILED;
            }
            if (assertion.getStatus() == AssertionStatus.VALID) {
                status = AssertionStatus.VALID;
            }
        }
        return status;
    }

    @Override
    public ModelItem getModelItem() {
        return this;
    }

    public class TestStepRequest extends AbstractHttpRequest<TestStepConfig> {
        TestStepRequest(TestStepConfig config) {
            super(config);
        }

        public AbstractHttpTestRequestStep getTestStep() {
            return AbstractHttpTestRequestStep.this;
        }

        @Override
        protected String defaultMethod() {
            return AbstractHttpTestRequestStep.this.defaultMethod();
        }
    }

    protected String defaultMethod() {
        return "GET";
    }
}
