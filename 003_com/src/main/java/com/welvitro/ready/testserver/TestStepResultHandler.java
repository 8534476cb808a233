/*
 * Writes the message exchanges of a finished test job to storage through MessageExchangeWriter. On
 * each ProjectExecutionFinishedMessage from the event bus, it takes the job's runner and walks
 * down through project, suite and test case results to the step results. Each message exchange
 * result is passed on together with the execution's database id.
 */
package com.welvitro.ready.testserver;

import com.eviware.soapui.model.testsuite.MessageExchangeTestStepResult;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.testserver.log.MessageExchangeWriter;

import java.io.IOException;
import java.util.List;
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

  @Handler
  public void persistMessageExchanges(ProjectExecutionFinishedMessage message) {
    try {
      Optional<TestRunner> optionalTestRunner = message.getTestJob().getTestRunner();
      // With no runner, or a runner of another type, nothing is written.
      if (optionalTestRunner.isPresent()) {
        TestRunner result = optionalTestRunner.get();
        if (result instanceof ProjectRunner) {
          persistProjectResults((ProjectRunner) result, message.getExecutionDatabaseId());
        } else if (result instanceof TestSuiteRunner) {
          persistSuiteResults((TestSuiteRunner) result, message.getExecutionDatabaseId());
        } else if (result instanceof TestCaseRunner) {
          persistCaseResults((TestCaseRunner) result, message.getExecutionDatabaseId());
        }
      }
    } catch (IOException e) {
      logger.error("Failed to persist message exchange.", e);
    }
  }

  private void persistProjectResults(ProjectRunner projectRunner, long executionId) throws IOException {

    // The runner results come as raw lists, hence the unchecked casts; a project's results are its
    // suite runners.
    @SuppressWarnings("unchecked") List<TestSuiteRunner> result = projectRunner.getResults();

    for (TestSuiteRunner tsr : result) {
      persistSuiteResults(tsr, executionId);
    }
  }

  private void persistSuiteResults(TestSuiteRunner testSuiteRunner, long executionId) throws IOException {

    @SuppressWarnings("unchecked") List<TestCaseRunner> testCaseRunners = testSuiteRunner.getResults();

    for (TestCaseRunner tsr : testCaseRunners) {
      persistCaseResults(tsr, executionId);
    }
  }

  private void persistCaseResults(TestCaseRunner testCaseRunner, long executionId) throws IOException {

    @SuppressWarnings("unchecked") List<TestStepResult> results =
        testCaseRunner.getResults();

    for (TestStepResult result : results) {
      if (isPersistableExchange(result)) {
        MessageExchangeTestStepResult msgEx = (MessageExchangeTestStepResult) result;
        messageExchangeWriter.persistMessageExchange(msgEx, executionId);
      }
    }
  }

  /**
   * Skips discarded results and any step result that carries no message exchange.
   */
  private boolean isPersistableExchange(TestStepResult result) {
    return result instanceof MessageExchangeTestStepResult && !result.isDiscarded();
  }
}
