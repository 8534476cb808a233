package com.welvitro.ready.util;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;

import java.util.Objects;

/**
 * Questions about the items of a project.
 */
public class ProjectUtils {
    /** The REST request steps of the step's project that send the same method to the same endpoint, itself included. */
    public static int countSameRequestsInProject(RestTestRequestStep requestStep) {
        int count = 0;
        for (WsdlTestSuite testSuite : requestStep.getTestCase().getTestSuite().getProject().getTestSuiteList()) {
            for (TestCase testCase : testSuite.getTestCaseList()) {
                for (TestStep testStep : testCase.getTestStepList()) {
                    if (testStep instanceof RestTestRequestStep && isSameRequest((RestTestRequestStep) testStep, requestStep)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private static boolean isSameRequest(RestTestRequestStep step, RestTestRequestStep other) {
        return step.getHttpRequest().getMethod() == other.getHttpRequest().getMethod()
                && Objects.equals(step.getHttpRequest().getEndpoint(), other.getHttpRequest().getEndpoint());
    }
}
