// Stand-in for the functional-test platform's test case config (DOM wrapper; no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Element;

import java.util.List;
import java.util.stream.Collectors;

public class TestCaseConfig extends ModelItemConfig {
    public TestCaseConfig(Element element) {
        super(element);
    }

    public List<TestStepConfig> getTestStepList() {
        return children("testStep").stream().map(TestStepConfig::new).collect(Collectors.toList());
    }

    /** A new test step, with the settings element that its run and editor read, so that reading adds nothing to the file. */
    public TestStepConfig addNewTestStep() {
        Element testStep = addChild("testStep");
        testStep.appendChild(testStep.getOwnerDocument().createElement("config"));
        return new TestStepConfig(testStep);
    }

    /** The test case's security tests: "securityTest" elements (attribute name). */
    public List<ModelItemConfig> getSecurityTestList() {
        return children("securityTest").stream().map(ModelItemConfig::new).collect(Collectors.toList());
    }

    public ModelItemConfig addNewSecurityTest() {
        return new ModelItemConfig(addChild("securityTest"));
    }

    public void removeTestStep(TestStepConfig testStep) {
        element.removeChild(testStep.getDomNode());
    }

    public boolean getDisabled() {
        return booleanAttribute("disabled");
    }

    public void setDisabled(boolean disabled) {
        setAttribute("disabled", disabled ? "true" : null);
    }

    public boolean getFailOnError() {
        return !"false".equals(attribute("failOnError"));
    }

    public void setFailOnError(boolean failOnError) {
        setAttribute("failOnError", failOnError ? null : "false");
    }

    public boolean getDiscardOkResults() {
        return booleanAttribute("discardOkResults");
    }

    public void setDiscardOkResults(boolean discard) {
        setAttribute("discardOkResults", String.valueOf(discard));
    }

    public int getMaxResults() {
        String value = attribute("maxResults");
        return value == null ? 0 : Integer.parseInt(value);
    }

    public void setMaxResults(int maxResults) {
        setAttribute("maxResults", String.valueOf(maxResults));
    }

    public String getSetupScript() {
        return childText("setupScript");
    }

    public void setSetupScript(String script) {
        setChildText("setupScript", script);
    }

    public String getTearDownScript() {
        return childText("tearDownScript");
    }

    public void setTearDownScript(String script) {
        setChildText("tearDownScript", script);
    }
}
