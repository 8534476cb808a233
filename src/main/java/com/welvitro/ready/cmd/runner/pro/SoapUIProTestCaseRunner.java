package com.welvitro.ready.cmd.runner.pro;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.tools.CmdLineOutputHandler;
import com.welvitro.ready.cmd.runner.AbstractSoapUIRunner;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import org.apache.commons.cli.CommandLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the test cases of a project file (all, or those of the -s suite and -c case), prints a line
 * for each step and case and a summary, and fails when a case fails. Runs only with a valid
 * functional-testing licence.
 */
public class SoapUIProTestCaseRunner extends AbstractSoapUIRunner {
    protected CmdLineOutputHandler outputHandler = System.out::println;
    private String testSuite;
    private String testCase;
    private String slmAccessKey;
    private String slmPassword;
    private int testCaseCount;
    private int testStepCount;
    private final List<String> failedTestCases = new ArrayList<>();

    public SoapUIProTestCaseRunner(String title) {
        super(title);
    }

    @Override
    protected SoapUIOptions initCommandLineOptions() {
        SoapUIOptions options = super.initCommandLineOptions();
        options.addOption("s", true, "Sets the test suite");
        options.addOption("c", true, "Sets the test case");
        options.addOption("accessKey", true, "Sets the licence access key");
        options.addOption("email", true, "Sets the licence user");
        options.addOption("password", true, "Sets the licence user's password");
        return options;
    }

    @Override
    protected boolean processCommandLine(CommandLine line) {
        testSuite = line.getOptionValue("s");
        testCase = line.getOptionValue("c");
        slmAccessKey = line.getOptionValue("accessKey");
        slmPassword = line.getOptionValue("password");
        return true;
    }

    @Override
    protected boolean runRunner() throws Exception {
        return run();
    }

    public void setTestSuite(String testSuite) {
        this.testSuite = testSuite;
    }

    public void setTestCase(String testCase) {
        this.testCase = testCase;
    }

    protected void initAfterPropertiesSet() {
        resetStatistics();
    }

    protected void resetStatistics() {
        testCaseCount = 0;
        testStepCount = 0;
        failedTestCases.clear();
    }

    protected boolean isStandalone() {
        return true;
    }

    public String getSlmAccessKeyFromCommandLine() {
        return slmAccessKey;
    }

    public String getSlmPasswordFromCommandLine() {
        return slmPassword;
    }

    public int getTestCaseCount() {
        return testCaseCount;
    }

    public int getTestStepCount() {
        return testStepCount;
    }

    public List<String> getFailedTestCases() {
        return failedTestCases;
    }

    /**
     * Runs the chosen test cases; true when all of them passed.
     */
    public boolean run() throws Exception {
        initAfterPropertiesSet();
        if (!hasLicense()) {
            failedTestCases.add(getProjectFile());
            outputHandler.println(getTitle() + " needs a valid functional-testing licence");
            return false;
        }
        WsdlProjectPro project = new WsdlProjectPro(getProjectFile(), getProjectPassword());
        try {
            initProjectProperties(project);
            for (WsdlTestSuite suite : project.getTestSuiteList()) {
                if (suite.isDisabled() || testSuite != null && !testSuite.equals(suite.getName())) {
                    continue;
                }
                for (WsdlTestCase test : suite.getTestCaseList()) {
                    if (!test.isDisabled() && (testCase == null || testCase.equals(test.getName()))) {
                        runTestCase(test);
                    }
                }
            }
        } finally {
            project.release();
        }
        outputHandler.println(String.format("%s: %d test cases, %d test steps, %d failed%s", getTitle(), testCaseCount,
                testStepCount, failedTestCases.size(), failedTestCases.isEmpty() ? "" : " " + failedTestCases));
        return failedTestCases.isEmpty();
    }

    private void runTestCase(WsdlTestCase test) {
        String name = test.getTestSuite().getName() + ":" + test.getName();
        WsdlTestCaseRunner runner = test.run(new StringToObjectMap(), false);
        testCaseCount++;
        for (TestStepResult result : runner.getResults()) {
            testStepCount++;
            outputHandler.println(String.format("%s - %s [%s] %d ms%s", name, result.getTestStep().getName(),
                    result.getStatus(), result.getTimeTaken(),
                    result.getMessages().length == 0 ? "" : " " + String.join("; ", result.getMessages())));
        }
        if (runner.getStatus() != TestRunner.Status.FINISHED) {
            failedTestCases.add(name);
        }
        outputHandler.println(name + " " + runner.getStatus() + (runner.getReason() == null ? "" : ": " + runner.getReason()));
    }

    /**
     * No licence manager, or no valid licence in it, refuses the run.
     */
    private boolean hasLicense() {
        try {
            return LicenseManagerServiceFactory.isValidSoapUIProLicensePresent();
        } catch (RuntimeException e) {
            log.error("No licence manager: " + e.getMessage());
            return false;
        }
    }
}
