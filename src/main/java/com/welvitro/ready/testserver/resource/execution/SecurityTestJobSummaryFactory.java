/*
 * Turns a finished security test run into a TestCaseResultReport. buildTestCaseReport creates one
 * step report for each security step result and copies the test case properties and the total run
 * time. Each step report holds one SecurityScan per scan result, and each scan holds one entry per
 * request the scan sent. Request entries get a transaction id from the TestJob, which links them
 * to the job's transaction store. Messages are added both to the request entry and to its step
 * report.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.testsuite.MessageExchangeTestStepResult;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.security.ProSecurityTest;
import com.eviware.soapui.security.SecurityTestRunner;
import com.eviware.soapui.security.result.SecurityResult;
import com.eviware.soapui.security.result.SecurityScanRequestResult;
import com.eviware.soapui.security.result.SecurityScanResult;
import com.eviware.soapui.security.result.SecurityScanResultMessage;
import com.eviware.soapui.security.result.SecurityTestStepResult;
import com.welvitro.ready.testserver.models.SecurityResultStatus;
import com.welvitro.ready.testserver.models.SecurityScan;
import com.welvitro.ready.testserver.models.SecurityScanRequestResults;
import com.welvitro.ready.testserver.models.TestCaseResultReport;
import com.welvitro.ready.testserver.models.TestStepResultReport;

import java.util.Map;

public class SecurityTestJobSummaryFactory {

    /**
     * The class is used only through its static methods.
     */
    private SecurityTestJobSummaryFactory() {}

    static TestCaseResultReport buildTestCaseReport(SecurityTestRunner testRunner, TestJob job) {
        // Expects the runner's security test to be a ProSecurityTest, since the step result map is
        // read from that type.
        ProSecurityTest testCase = (ProSecurityTest) testRunner.getSecurityTest();
        TestCaseResultReport testCaseReport = new TestCaseResultReport().testCaseName(testCase.getTestCase().getName());

        for (SecurityTestStepResult securityTestStepResult : testCase.getSecurityTestStepResultMap().values()) {
            testCaseReport.addTestStepResultReportsItem(buildTestStepReport(securityTestStepResult, job));
        }

        for (TestProperty testProperty : testCase.getTestCase().getPropertyList()) {
            testCaseReport.putPropertiesItem(testProperty.getName(), testProperty.getValue());
        }

        // The time comes from the runner, so it covers the whole security run, not the sum of the
        // step times.
        testCaseReport.setTotalTestCaseTime(testRunner.getTimeTaken());
        return testCaseReport;
    }

    private static TestStepResultReport buildTestStepReport(SecurityTestStepResult testStepResult, TestJob job) {
        // Step type naming and request timing reuse helpers from TestJobSummaryFactory, so
        // security reports describe steps the same way as functional reports.
        TestStepResultReport testStepReport = new TestStepResultReport()
                .testStepName(testStepResult.getTestStep().getName())
                .testStepType(TestJobSummaryFactory.lookupTestStepType(testStepResult.getTestStep()))
                .assertionStatus(toAssertionStatus(testStepResult))
                .totalTestStepTime(testStepResult.getTimeTaken());

        for (SecurityScanResult securityScanResult : testStepResult.getSecurityScanResultList()) {
            SecurityScan securityScan = new SecurityScan()
                    .checkType(securityScanResult.getSecurityScanName())
                    .status(toSecurityResultStatus(securityScanResult.getStatus()))
                    .totalSecurityScanTime(securityScanResult.getTimeTaken());

            for (SecurityScanRequestResult requestResult : securityScanResult.getSecurityRequestResultList()) {
                // Passes the step report down so that request messages can also be added to it as
                // they are read.
                securityScan.addSecurityScanRequestResultsItem(buildRequestResults(job, testStepReport, requestResult));
            }

            testStepReport.addSecurityScansItem(securityScan);
        }
        return testStepReport;
    }

    private static SecurityScanRequestResults buildRequestResults(TestJob job, TestStepResultReport testStepReport, SecurityScanRequestResult requestResult) {
        SecurityScanRequestResults results = new SecurityScanRequestResults()
                .status(toSecurityResultStatus(requestResult.getStatus()))
                .transactionId(job.generateTransactionId(requestResult));

        MessageExchange messageExchange = requestResult.getMessageExchange();
        // A link is added only for results that are not discarded and whose exchange is a test
        // step result; other entries keep the id with no transaction path.
        if(messageExchange instanceof MessageExchangeTestStepResult && !requestResult.isDiscarded()) {
            // For execution "abc" and transaction "t1" this gives
            // "/api/v1/testjobs/abc/transactions/t1".
            results.transaction("/api/v1/testjobs/" + job.getExecutionId() + "/transactions/" + results.getTransactionId());
        }

        for (SecurityScanResultMessage message : requestResult.getMessages()) {
            results.addMessagesItem(message.getMessage());
            // The step report collects the messages of all its scans and requests, so one step can
            // list many messages.
            testStepReport.addMessagesItem(message.getMessage());
        }

        for(Map.Entry<String, String> e : requestResult.changedParameters().entrySet()) {
            results.putChangedParamsItem(e.getKey(), e.getValue());
        }

        TestJobSummaryFactory.extractRequestTimings(messageExchange, results::setRequestTimings);

        return results;
    }

    private static TestStepResultReport.AssertionStatusEnum toAssertionStatus(SecurityTestStepResult testStepResult) {
        // Converts by status name, so each security status must have a matching assertion status
        // value in the report model.
        return TestStepResultReport.AssertionStatusEnum.fromValue(testStepResult.getStatus().toString());
    }

    private static SecurityResultStatus toSecurityResultStatus(SecurityResult.ResultStatus status) {
        return SecurityResultStatus.fromValue(status.toString());
    }
}
