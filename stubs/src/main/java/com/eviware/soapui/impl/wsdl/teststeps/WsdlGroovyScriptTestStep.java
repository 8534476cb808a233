// Stand-in for the functional-test platform's Groovy script step: runs its script with Groovy 3
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.support.ScriptSupport;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;

public class WsdlGroovyScriptTestStep extends WsdlTestStep {
    private Object lastResult;

    public WsdlGroovyScriptTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/groovy_script.png");
    }

    public String getScript() {
        org.w3c.dom.Element script = child("script");
        return script == null ? null : script.getTextContent();
    }

    public void setScript(String script) {
        org.w3c.dom.Element element = child("script");
        if (element == null) {
            element = (org.w3c.dom.Element) getConfig().getConfigElement()
                    .appendChild(getConfig().getDomNode().getOwnerDocument().createElement("script"));
        }
        element.setTextContent(script);
    }

    private org.w3c.dom.Element child(String name) {
        org.w3c.dom.NodeList nodes = getConfig().getConfigElement().getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : (org.w3c.dom.Element) nodes.item(0);
    }

    @Override
    public String getPropertyValue(String name) {
        return "result".equals(name) ? (lastResult == null ? null : String.valueOf(lastResult)) : super.getPropertyValue(name);
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        try {
            lastResult = ScriptSupport.run(getScript(), this, testRunContext, testRunner);
            result.setStatus(TestStepResult.TestStepStatus.OK);
            if (lastResult != null) {
                result.addMessage("Script-result: " + lastResult);
            }
        } catch (Throwable e) {
            result.setError(e);
        }
        result.stopTimer();
        return result;
    }
}
