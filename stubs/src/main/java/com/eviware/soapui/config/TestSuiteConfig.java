// Stand-in for the functional-test platform's test suite config (DOM wrapper; no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Element;

import java.util.List;
import java.util.stream.Collectors;

public class TestSuiteConfig extends ModelItemConfig {
    public TestSuiteConfig(Element element) {
        super(element);
    }

    public List<TestCaseConfig> getTestCaseList() {
        return children("testCase").stream().map(TestCaseConfig::new).collect(Collectors.toList());
    }

    public TestCaseConfig addNewTestCase() {
        return new TestCaseConfig(addChild("testCase"));
    }

    public void removeTestCase(TestCaseConfig testCase) {
        element.removeChild(testCase.getDomNode());
    }

    public boolean getDisabled() {
        return booleanAttribute("disabled");
    }

    public void setDisabled(boolean disabled) {
        setAttribute("disabled", disabled ? "true" : null);
    }

    public String getRunType() {
        return attribute("runType");
    }

    public void setRunType(String runType) {
        setAttribute("runType", runType);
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
