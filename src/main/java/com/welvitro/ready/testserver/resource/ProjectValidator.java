/*
 * Walks every test step of every case in every suite of a project and collects one readable error
 * per rule a step breaks. An enabled step of a prohibited type gets one message. A step with an
 * Excel, file or sub-report DataSink gets another, so one step can yield two. An empty list means
 * nothing was rejected.
 */
package com.welvitro.ready.testserver.resource;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSinkTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.DataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.ExcelDataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.FileDataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.SubReportDataSink;
import com.eviware.soapui.model.testsuite.TestStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Responsible for checking project content to verify
 * if the content is acceptable by the server
 */
class ProjectValidator {

    /**
     * Compared with the type string from each step's TestStepConfig, so case and spelling must
     * match exactly.
     */
    static final List<String> prohibitedStepTypeList = Arrays.asList(
            "CreateAndWaitForRemoveFile", "fileWaitTestStep", "manualTestStep",
            "VirtRunnerTestStep", "tcintegrationteststep", "mockresponse");

    /**
     * Copied into a HashSet so each step type is looked up in constant time.
     */
    public static final Set<String> PROHIBITED_TEST_STEPS = new HashSet(prohibitedStepTypeList);
    /**
     * Filled with the step label first, then its type.
     */
    public static final String INVALID_STEP_TYPE_MESSAGE = "The test step %s is of type %s, which can't be processed by the TestServer";
    private static final String fileDataSinkMessage = "The test step %s has a file based DataSink, which can't be processed by the TestServer";

    /**
     * Finds error messages for all unacceptable project content.
     * Enabled, prohibited test steps and steps with a file based DataSink produce one error message each.
     *
     * @param project the project to test
     * @return list of error messages, empty if valid
     */
    List<String> findUnsupportedSteps(WsdlProjectPro project) {
        List<String> errors = new ArrayList<>();
        for (WsdlTestSuite testSuite : (List<WsdlTestSuite>) (List) project.getTestSuiteList()) {
            for (WsdlTestCase testCase : (List<WsdlTestCase>) (List) testSuite.getTestCaseList()) {
                // Errors come out in suite, case and step order, as the lists return them.
                for (TestStep testStep : (List<TestStep>) (List) testCase.getTestStepList()) {
                    if (isProhibited(testStep)) {
                        errors.add(String.format(INVALID_STEP_TYPE_MESSAGE, testStep.getLabel(), getStepType(testStep)));
                    }
                    // Unlike isProhibited, this check does not look at the disabled flag, so
                    // disabled steps with such a DataSink are still reported.
                    if (hasFileBasedDataSink(testStep)) {
                        errors.add(String.format(fileDataSinkMessage, testStep.getLabel()));
                    }
                }
            }
        }
        return errors;
    }

    String getStepType(TestStep testStep) {
        // Assumes every step is a WsdlTestStep whose config is a TestStepConfig; any other step
        // throws ClassCastException.
        return ((TestStepConfig) ((WsdlTestStep) testStep).getConfig()).getType();
    }

    boolean hasFileBasedDataSink(TestStep testStep) {
        if (!(testStep instanceof WsdlDataSinkTestStep)) return false;
        DataSink dataSink = ((WsdlDataSinkTestStep) testStep).getDataSink();
        return dataSink instanceof ExcelDataSink || dataSink instanceof FileDataSink
                || dataSink instanceof SubReportDataSink;
    }

    boolean isProhibited(TestStep testStep) {
        // Disabled steps are never prohibited, and the short-circuit skips getStepType for them.
        // For example, an enabled step of type manualTestStep returns true.
        return !testStep.isDisabled() && PROHIBITED_TEST_STEPS.contains(getStepType(testStep));
    }
}
