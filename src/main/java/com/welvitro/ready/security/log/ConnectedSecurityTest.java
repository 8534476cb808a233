/*
 * A Swing panel that shows a security test's transaction log and turns that test's run events into
 * messages on the event bus. The constructor registers an inner run listener with the test and
 * release detaches it, so each panel must be released once it is no longer used. The listener
 * keeps step, scan and request counters that number the messages. After each run it posts the
 * outcome, then a history summary that includes a diff against the baseline run if one exists.
 */
package com.welvitro.ready.security.log;

import com.eviware.soapui.impl.wsdl.history.LatestRunsProvider;
import com.eviware.soapui.impl.wsdl.history.SecurityTestRun;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.security.SecurityScan;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.security.SecurityTestRunContext;
import com.eviware.soapui.security.SecurityTestRunnerImpl;
import com.eviware.soapui.security.log.SecurityTestLogItem;
import com.eviware.soapui.security.result.SecurityResult;
import com.eviware.soapui.security.result.SecurityScanRequestResult;
import com.eviware.soapui.security.result.SecurityScanResult;
import com.eviware.soapui.security.result.SecurityTestStepResult;
import com.eviware.soapui.security.scan.AbstractSecurityScan;
import com.eviware.soapui.security.support.SecurityTestRunListenerAdapter;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.tools.history.TestRunDiffTool;
import com.eviware.soapui.ui.SoapUIProViewFactory;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.db.TestHistory;
import com.welvitro.ready.db.init.SchemaVersionChecker;
import com.welvitro.ready.history.AfterTestRunMessage;
import com.welvitro.ready.history.TestRunFailedMessage;
import com.welvitro.ready.history.TestRunStartedMessage;
import com.welvitro.ready.history.TestRunStoppedMessage;
import com.welvitro.ready.security.events.SecurityLogItemMessage;
import com.welvitro.ready.security.view.SecurityTestTransactionLogWrapper;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ConnectedSecurityTest extends JPanel implements Releasable {

 public static final String TRANSACTION_LOG_LABEL = "Transaction Log";
 public static final String COMPARE_LABEL = "Compare";
 public static final String HISTORY_LABEL = "History";
 private SecurityTestTransactionLogWrapper securityTestLog;
 /**
  * Together with TestHistory.isEnabled, this decides whether the after-run history message is
  * sent.
  */
 private SchemaVersionChecker versionChecker;
 private SecurityTest securityTest;
 private ReadyApiEventBus eventBus;
 /**
  * The runs provider and the diff tool supply the baseline run, the latest run and the differences
  * between them for the after-run message.
  */
 private LatestRunsProvider runsProvider;
 private TestRunDiffTool diffTool;
 private InternalSecurityTestRunListener runListener;


 public ConnectedSecurityTest(SoapUIProViewFactory proViewFactory, ReadyApiEventBus eventBus,
                              LatestRunsProvider runsProvider, TestRunDiffTool diffTool,
                              SchemaVersionChecker versionChecker, SecurityTest securityTest) {

  this.versionChecker = versionChecker;
  this.securityTest = securityTest;
  this.eventBus = eventBus;
  // The log is the only component added to this panel, so the grow-fill layout set below gives it
  // the whole area.
  this.securityTestLog = new SecurityTestTransactionLogWrapper(this.securityTest, proViewFactory, eventBus);
  this.runsProvider = runsProvider;
  this.diffTool = diffTool;
  setLayout(GlobalStyles.growFillLayout());
  this.runListener = new InternalSecurityTestRunListener();
  // The listener is registered here and stays registered with the test until release removes it.
  this.securityTest.addSecurityTestRunListener(runListener);
  this.add(securityTestLog);
 }

 public void setTransactionLogActive(boolean active) {
  securityTestLog.setActive(active);
 }

 @Override
 public void release() {
  // The run listener is detached and the log wrapper is released here.
  securityTest.removeSecurityTestRunListener(runListener);
  securityTestLog.release();
 }

 private class InternalSecurityTestRunListener extends SecurityTestRunListenerAdapter {

  /**
   * These 1-based counters only number the messages. stepIndex advances after each logged step,
   * scanIndex after each scan, and requestIndex after each request.
   */
  int stepIndex = 1;
  int scanIndex = 1;
  int requestIndex = 1;


  @Override
  public void beforeRun(TestCaseRunner testRunner, SecurityTestRunContext runContext) {
   String time = DateUtil.formatExtraFull(new Date());
   // The counters restart on every run, so numbering begins at 1 again.
   stepIndex = 1;
   requestIndex = 1;
   scanIndex = 1;
   String message = "SecurityTest started at " + time;
   eventBus.post(new TestRunStartedMessage(securityTest, message, true, false, true, securityTest));
  }

  @Override
  public void afterRun(final TestCaseRunner testRunner, SecurityTestRunContext runContext) {
   // The outcome and history messages are built and posted later on the Swing event thread, not
   // inside this callback.
   SwingUtilities.invokeLater(new Runnable() {
    @Override
    public void run() {
     // The cast assumes the runner passed to afterRun is a SecurityTestRunnerImpl, which supplies
     // the time taken and the error.
     SecurityTestRunnerImpl securityTestRunner = (SecurityTestRunnerImpl) testRunner;
     if (testRunner.getStatus() == TestRunner.Status.CANCELED) {
      eventBus.post(new TestRunFailedMessage("SecurityTest canceled [" + testRunner.getReason() + "], time taken = " + securityTestRunner.getTimeTaken(), securityTest));
     } else if (testRunner.getStatus() == TestRunner.Status.FAILED) {
      // The reason and the error are joined with a colon: reason "timeout" with an error E gives
      // "timeout:E". A null reason with an error gives just the error text. With no error, the
      // reason is used as it is, even if it is null.
      String tracedMessage = securityTestRunner.getReason();

      if (securityTestRunner.getError() != null) {
       if (tracedMessage != null) {
        tracedMessage = tracedMessage + ":";
       } else {
        tracedMessage = "";
       }

       tracedMessage = tracedMessage + securityTestRunner.getError();
      }

      eventBus.post(new TestRunFailedMessage("SecurityTest failed [" + tracedMessage + "], time taken = " + securityTestRunner.getTimeTaken(), securityTest));
     } else {
      // Any status other than canceled or failed is reported as a normal stop and carries the
      // run's execution id.
      eventBus.post(new TestRunStoppedMessage("SecurityTest finished with status [" + testRunner.getStatus() + "], time taken = " + securityTestRunner.getTimeTaken(), securityTest, testRunner.getRunContext().getExecutionId()));
     }

     // The history summary is posted after the outcome message, and only when history is enabled
     // and the database schema is compatible.
     if (TestHistory.isEnabled() && versionChecker.isCompatibleWithSchema()) {
      sendAfterRunMessage();
     }
    }
   });
  }

  private void sendAfterRunMessage() {
   // compare against the baseline run when one exists
   SecurityTestRun baseRun = runsProvider.getBaselineRun(securityTest);
   // Without a baseline, the message carries false and an empty diff list instead of a comparison.
   if (baseRun != null) {
    SecurityTestRun currentRun = runsProvider.getLatestRun(securityTest);
    List diffs = diffTool.produceDiff(securityTest, currentRun, baseRun);
    eventBus.post(new AfterTestRunMessage(securityTest, true, diffs, true));
   } else {
    eventBus.post(new AfterTestRunMessage(securityTest, false, new ArrayList<>(), true));
   }
  }

  public void beforeSecurityScan(TestCaseRunner runner, SecurityTestRunContext runContext, SecurityScan securityScan) {

   // This message only names the scan; afterSecurityScan reports its result under the same
   // scanIndex.
   String message = "SecurityScan " + scanIndex + " [" + securityScan.getName() + "] ";

   eventBus.post(new TestRunStartedMessage(securityScan, message, false, false, false, securityTest));
  }

  public void afterSecurityScan(TestCaseRunner runner, SecurityTestRunContext runContext, SecurityScanResult securityScanResult) {

   SecurityScan securityScan = securityScanResult.getSecurityScan();
   // Missing items are detected before the execution status is read for the message.
   securityScanResult.detectMissingItems();

   String statusToDisplay = getStatusToDisplay(securityScanResult.getExecutionProgressStatus());
   String message = "SecurityScan " + scanIndex + " [" + securityScan.getName() + "] "
           + statusToDisplay + ", took = " + securityScanResult.getTimeTaken();

   eventBus.post(new TestRunStoppedMessage(message, securityTest, runContext.getExecutionId()));
   // Move to the next scan number and restart request numbering for that scan.
   scanIndex++;
   requestIndex = 1;
  }

  /**
   * Maps a result status to display text; for example, FAILED gives "Alerts". Any status not
   * listed returns the empty string.
   */
  private String getStatusToDisplay(SecurityResult.ResultStatus status) {
   String statusToDisplay = "";
   switch (status) {
    case OK:
     statusToDisplay = "No Alerts";
     break;
    case FAILED:
     statusToDisplay = "Alerts";
     break;
    case MISSING_ASSERTIONS:
     statusToDisplay = "Missing Assertions";
     break;
    case MISSING_PARAMETERS:
     statusToDisplay = "Missing Parameters";
     break;
    case SKIPPED:
     statusToDisplay = "Skipped";
     break;
   }
   return statusToDisplay;
  }


  public void afterSecurityScanRequest(TestCaseRunner testRunner, SecurityTestRunContext runContext, SecurityScanRequestResult securityScanRequestResult) {

   SecurityScan securityScan = securityScanRequestResult.getSecurityScan();

   // Each request is numbered by its position within the current scan; for example, the third
   // request of a scan is logged with index 3.
   SecurityTestLogItem issueLogItem = new SecurityTestLogItem(SecurityTestLogItem.LogItemType.REQUEST, securityScan.getName(), securityScan.getIcon(), securityScanRequestResult, requestIndex);

   eventBus.post(new SecurityLogItemMessage(issueLogItem, securityTest));
   requestIndex++;
  }

  @Override
  public void beforeStep(TestCaseRunner testRunner, SecurityTestRunContext runContext, TestStepResult testStepResult) {

   // Request numbering restarts at every step, even a step with no enabled scans.
   requestIndex = 1;
   TestStep securityTestStep = testStepResult.getTestStep();

   List<SecurityScan> securityScans = securityTest.getEnabledTestStepSecurityScans(securityTestStep.getId());

   // Steps without enabled scans get no start message. afterStep applies the same check, so start
   // and stop lines stay paired.
   if (securityScans.isEmpty()) {
    return;
   }

   // Only securable steps are announced. The step result is built around the step only so its name
   // can be read back for the message.
   if (AbstractSecurityScan.isSecurable(testStepResult.getTestStep())) {
    SecurityTestStepResult securityTestStepresult = new SecurityTestStepResult(securityTestStep, null);

    String message = "Step " + stepIndex + " [" + securityTestStepresult.getTestStep().getName() + "] ";

    eventBus.post(new TestRunStartedMessage(securityTestStep, message, false, false, true, securityTest));
   }
  }

  @Override
  public void afterStep(TestCaseRunner testRunner, SecurityTestRunContext runContext, SecurityTestStepResult securityTestStepresult) {

   TestStep securityTestStep = securityTestStepresult.getTestStep();
   // Non-securable steps and steps without enabled scans post nothing and leave stepIndex
   // unchanged, so step numbers count only logged steps.
   if (!AbstractSecurityScan.isSecurable(securityTestStep)) {
    return;
   }
   List<SecurityScan> securityScans = securityTest.getEnabledTestStepSecurityScans(securityTestStep.getId());

   if (securityScans.isEmpty()) {
    return;
   }

   String statusToDisplay = getStatusToDisplay(securityTestStepresult.getExecutionProgressStatus());
   String message = "Step " + stepIndex + " [" + securityTestStep.getName() + "] "
           + statusToDisplay + ": took " + securityTestStepresult.getTimeTaken();

   // The message already holds the current number, so incrementing before posting does not change
   // the number it shows.
   stepIndex++;

   eventBus.post(new TestRunStoppedMessage(message, securityTest, runContext.getExecutionId()));
  }
 }
}
