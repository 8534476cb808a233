// Stand-in for the functional-test platform's properties step: holds properties that later steps
// read, and loads or saves them from or to its source and target files when those are set
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class WsdlPropertiesTestStep extends WsdlTestStep {
    public WsdlPropertiesTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/properties_step.png");
    }

    public String getSource() {
        return attribute("source");
    }

    public void setSource(String source) {
        getConfig().getConfigElement().setAttribute("source", source);
    }

    public String getTarget() {
        return attribute("target");
    }

    public void setTarget(String target) {
        getConfig().getConfigElement().setAttribute("target", target);
    }

    private String attribute(String name) {
        String value = getConfig().getConfigElement().getAttribute(name);
        return value.isEmpty() ? null : value;
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        try {
            if (getSource() != null) {
                Properties properties = new Properties();
                try (Reader reader = new FileReader(new File(PathUtils.expandPath(getSource(), this, testRunContext)))) {
                    properties.load(reader);
                }
                for (String name : properties.stringPropertyNames()) {
                    setPropertyValue(name, properties.getProperty(name));
                }
                result.addMessage("Read " + properties.size() + " properties from " + getSource());
            }
            if (getTarget() != null) {
                Properties properties = new Properties();
                for (TestProperty property : getPropertyList()) {
                    properties.setProperty(property.getName(), property.getValue());
                }
                try (Writer writer = new FileWriter(new File(PathUtils.expandPath(getTarget(), this, testRunContext)))) {
                    properties.store(writer, null);
                }
                result.addMessage("Wrote " + properties.size() + " properties to " + getTarget());
            }
            result.setStatus(TestStepResult.TestStepStatus.OK);
        } catch (Exception e) {
            result.setError(e);
        }
        result.stopTimer();
        return result;
    }
}
