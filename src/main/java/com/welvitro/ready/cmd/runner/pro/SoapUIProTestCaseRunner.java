package com.welvitro.ready.cmd.runner.pro;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.tools.CmdLineOutputHandler;
import com.google.inject.Module;
import com.welvitro.ready.cmd.runner.AbstractSoapUIRunner;
import com.welvitro.ready.license.CommandLineLicenseFacade;
import com.welvitro.ready.license.CommandLineLicenseFlowParameters;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.saas.SlmSaasCommandLineAccessKeyLicenseFlowParameters;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlowParameters;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;
import org.apache.commons.cli.CommandLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the test cases of a project file (all, or those of the -s suite and -c case), prints a line
 * for each step and case and a summary, and fails when a case fails. Runs only with a valid
 * functional-testing licence of the licence client's command-line login.
 */
public class SoapUIProTestCaseRunner extends AbstractSoapUIRunner {
    protected CmdLineOutputHandler outputHandler = System.out::println;
    private String testSuite;
    private String testCase;
    private String slmAccessKey;
    private String slmClientId;
    private String slmPassword;
    private String licenseServer;
    private String licenseRefusal;
    private int testCaseCount;
    private int testStepCount;
    private final List<String> failedTestCases = new ArrayList<>();

    public SoapUIProTestCaseRunner(String title) {
        super(title);
    }

    public static void main(String[] args) {
        System.exit(new SoapUIProTestCaseRunner("Test Case Runner").runFromCommandLine(args));
    }

    @Override
    protected Module[] modulesToInstall() {
        Module[] modules = super.modulesToInstall();
        Module[] result = Arrays.copyOf(modules, modules.length + 1);
        result[modules.length] = new LicenseModule();
        return result;
    }

    @Override
    protected SoapUIOptions initCommandLineOptions() {
        SoapUIOptions options = super.initCommandLineOptions();
        options.addOption("s", true, "Sets the test suite");
        options.addOption("c", true, "Sets the test case");
        options.addOption("accessKey", true, "Sets the licence access key");
        options.addOption("clientId", true, "Sets the licence server's client id");
        options.addOption("clientSecret", true, "Sets the licence server's client secret");
        options.addOption("licenseServer", true, "Sets the licence server's address (else the licence is got online)");
        return options;
    }

    @Override
    protected boolean processCommandLine(CommandLine line) {
        testSuite = line.getOptionValue("s");
        testCase = line.getOptionValue("c");
        slmAccessKey = line.getOptionValue("accessKey");
        slmClientId = line.getOptionValue("clientId");
        slmPassword = line.getOptionValue("clientSecret");
        licenseServer = line.getOptionValue("licenseServer");
        setProjectPassword(line.getOptionValue("x"));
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

    /**
     * The client secret, the password that goes with the client id.
     */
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
            outputHandler.println(getTitle() + " needs a valid functional-testing licence: " + licenseRefusal);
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
     * Logs in through the licence client's command-line flow: at the licence server given, else
     * online; with the access key, or the client id and secret, else a stored login.
     */
    private boolean hasLicense() {
        LicenseFacade licenseFacade = CommandLineLicenseFacade.getLicenseFacade();
        if (licenseFacade == null) {
            licenseRefusal = "no licence manager";
            return false;
        }
        if (licenseServer != null) {
            licenseFacade.init(LicenseUserInterface.COMMAND_LINE, LicenseSource.SERVER, new CommandLineLicenseFlowParameters(licenseServer,
                    0, getSlmAccessKeyFromCommandLine(), slmClientId, getSlmPasswordFromCommandLine(),
                    Boolean.getBoolean("licenseApiAccessForEveryone")));
        } else {
            SlmSaasOidcLicenseFlowParameters online = new SlmSaasOidcLicenseFlowParameters();
            licenseFacade.init(LicenseUserInterface.COMMAND_LINE, LicenseSource.ONLINE, new SlmSaasCommandLineAccessKeyLicenseFlowParameters(
                    getSlmAccessKeyFromCommandLine(), online.getApiEndpoint(), SlmConsts.NO_PORT_VALUE, online.getPortalEndpoint(), online.getPortalPort()));
        }
        if (CommandLineLicenseFacade.isValidLicensePresent(LicensedModule.SoapUIPro)) {
            return true;
        }
        LicenseStatusInformation status = licenseFacade.getLicenseStateManager().getLicenseStatuses().get(LicensedModule.SoapUIPro.getSlmProductId());
        licenseRefusal = status == null ? "not logged in to a licence server" : "the licence status is " + status.getStatus();
        return false;
    }
}
