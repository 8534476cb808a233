// Stand-in for the functional-test platform's property transfer step: each <transfer> copies the
// value of a source property (step or scope and name) to a target property (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PropertyTransfersTestStep extends WsdlTestStep {
    public PropertyTransfersTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/property_transfer.png");
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        result.setStatus(TestStepResult.TestStepStatus.OK);
        NodeList transfers = getConfig().getConfigElement().getElementsByTagName("transfer");
        for (int i = 0; i < transfers.getLength(); i++) {
            Element transfer = (Element) transfers.item(i);
            String value = PropertyExpander.expandProperties(testRunContext,
                    "${" + transfer.getAttribute("sourceStep") + "#" + transfer.getAttribute("sourceProperty") + "}");
            TestPropertyHolder target = PropertyExpander.resolveHolder(testRunContext, transfer.getAttribute("targetStep"));
            if (target == null) {
                result.setStatus(TestStepResult.TestStepStatus.FAILED);
                result.addMessage("Missing target " + transfer.getAttribute("targetStep"));
                continue;
            }
            target.setPropertyValue(transfer.getAttribute("targetProperty"), value);
            result.addMessage("Transferred [" + value + "] to " + transfer.getAttribute("targetStep") + "#"
                    + transfer.getAttribute("targetProperty"));
        }
        result.stopTimer();
        return result;
    }
}
