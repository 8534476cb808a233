/*
 * Writes the recorded request/response exchanges of a finished execution to storage. When a
 * ProjectExecutionFinishedMessage arrives, the handler takes the job's runner and picks a path by
 * runner type. It then walks down through project, suite and case results, or through a security
 * test's step, scan and request results, to reach the individual exchanges. Each exchange that is
 * a MessageExchangeTestStepResult and is not discarded goes to the injected MessageExchangeWriter,
 * together with the job's transaction id for that result and the execution's database id. An
 * IOException from any write ends the whole walk and is logged once, so the remaining exchanges of
 * that execution are not written.
 */
package com.welvitro.ready.testserver;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.testsuite.MessageExchangeTestStepResult;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.security.ProSecurityTest;
import com.eviware.soapui.security.SecurityTestRunner;
import com.eviware.soapui.security.result.SecurityScanRequestResult;
import com.eviware.soapui.security.result.SecurityScanResult;
import com.eviware.soapui.security.result.SecurityTestStepResult;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.testserver.log.MessageExchangeWriter;
import com.welvitro.ready.testserver.resource.execution.TestJob;

import java.io.IOException;
import java.util.Collection;
import java.util.Optional;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ReadyApiEventHandler
public class TestStepResultHandler {

    private MessageExchangeWriter messageExchangeWriter;
    private static Logger logger = LoggerFactory.getLogger(TestStepResultHandler.class);

    @Inject
    public TestStepResultHandler(MessageExchangeWriter messageExchangeWriter) {
        this.messageExchangeWriter = messageExchangeWriter;
    }


    /**
     * Invoked by the event bus for each finished execution, and a job without a runner yields
     * nothing. The instanceof chain takes the first type that matches, so a security runner never
     * reaches the project branch. A runner of none of the four types persists nothing.
     */
    @Handler
    public void persistMessageExchanges(ProjectExecutionFinishedMessage event) {
        try {
            TestJob testJob = event.getTestJob();
            Optional<TestRunner> testRunner = testJob.getTestRunner();
            if (testRunner.isPresent()) {
                TestRunner runner = testRunner.get();
                long executionId = event.getExecutionDatabaseId();

                if (runner instanceof SecurityTestRunner) {
                    persistSecurityTestResults((SecurityTestRunner) runner, testJob, executionId);
                } else if (runner instanceof ProjectRunner) {
                    persistProjectResults((ProjectRunner) runner, testJob, executionId);
                } else if (runner instanceof TestSuiteRunner) {
                    persistTestSuiteResults((TestSuiteRunner) runner, testJob, executionId);
                } else if (runner instanceof TestCaseRunner) {
                    persistTestCaseResults((TestCaseRunner) runner, testJob, executionId);
                }
            }
        } catch (IOException e) {
            logger.error("Failed to persist message exchange.", e);
        }
    }

    /**
     * The project level only fans out to its suite runners, and persistence happens only at case
     * level.
     */
    private void persistProjectResults(ProjectRunner runner, TestJob testJob, long executionId) throws IOException {
        for (TestSuiteRunner testSuiteRunner : runner.getResults()) {
            persistTestSuiteResults(testSuiteRunner, testJob, executionId);
        }
    }

    private void persistTestSuiteResults(TestSuiteRunner runner, TestJob testJob, long executionId) throws IOException {
        for (TestCaseRunner testCaseRunner : runner.getResults()) {
            persistTestCaseResults(testCaseRunner, testJob, executionId);
        }
    }

    /**
     * The transaction id is asked of the job for each step result separately, while executionId is
     * the same for every exchange of the run.
     */
    private void persistTestCaseResults(TestCaseRunner runner, TestJob testJob, long executionId) throws IOException {
        for (TestStepResult testStepResult : runner.getResults()) {
            if (isPersistable(testStepResult)) {
                messageExchangeWriter.persistMessageExchange((MessageExchangeTestStepResult) testStepResult, testJob.getTransactionId(testStepResult), executionId);
            }
        }
    }

    /**
     * Both conditions must hold: a result that is not a MessageExchangeTestStepResult would fail
     * the cast in the caller, and discarded results are left out.
     */
    private boolean isPersistable(TestStepResult testStepResult) {
        return testStepResult instanceof MessageExchangeTestStepResult && !testStepResult.isDiscarded();
    }

    private void persistSecurityTestResults(SecurityTestRunner securityTestRunner, TestJob testJob, long executionId) throws IOException {
        // The cast assumes that the runner's security test is a ProSecurityTest, whose step result
        // map supplies the results; only the map's values are used, not its keys.
        ProSecurityTest securityTest = (ProSecurityTest) securityTestRunner.getSecurityTest();
        Collection<SecurityTestStepResult> results = securityTest.getSecurityTestStepResultMap().values();
        for (SecurityTestStepResult securityTestStepResult : results) {
            persistSecurityStepResults(securityTestStepResult, testJob, executionId);
        }
    }

    private void persistSecurityStepResults(SecurityTestStepResult securityTestStepResult, TestJob testJob, long executionId) throws IOException {
        for (SecurityScanResult securityScanResult : securityTestStepResult.getSecurityScanResultList()) {
            for (SecurityScanRequestResult securityScanRequestResult : securityScanResult.getSecurityRequestResultList()) {
                final MessageExchange messageExchange = securityScanRequestResult.getMessageExchange();
                // Unlike the functional path, the discard flag is read from the request result
                // rather than from the exchange, and the transaction id below is also looked up by
                // the request result.
                if (messageExchange instanceof MessageExchangeTestStepResult && !securityScanRequestResult.isDiscarded()) {
                    messageExchangeWriter.persistMessageExchange((MessageExchangeTestStepResult) messageExchange, testJob.getTransactionId(securityScanRequestResult), executionId);
                }
            }
        }
    }
}
