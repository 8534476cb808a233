/*
 * Starts a LoadUI load test from the command line in controller mode, appending a LoadUI module to
 * the inherited Guice modules and starting LoadUI services once injection is done.
 * initCommandLineOptions creates the shared testParams and commandLineOptions, processCommandLine
 * fills them from the parsed arguments, and runRunner later reads testParams. runRunner checks the
 * license, sends analytics, loads and validates the project file, then hands the project and
 * testParams to LoadUITestCmdLineRunner. That runner's boolean result becomes this runner's
 * result.
 */
package com.welvitro.ready.cmd.runner.loaduicommandlinerunner;

import com.eviware.loadui.api.analytics.VirtualUserTracker;
import com.eviware.loadui.api.statistics.ProjectExecutionManager;
import com.eviware.loadui.api.testevents.TestEventManager;
import com.eviware.loadui.cmd.LoadUICmdBaseModule;
import com.eviware.loadui.cmd.LoadUITestCmdLineRunner;
import com.eviware.loadui.components.soapui.SoapUIComponentActivator;
import com.eviware.loadui.impl.component.ComponentsActivator;
import com.eviware.loadui.impl.dispatch.ExecutorManagerImpl;
import com.eviware.loadui.impl.execution.VirtualUserTrackerImpl;
import com.eviware.loadui.impl.statistics.ProjectExecutionManagerImpl;
import com.eviware.loadui.impl.statistics.store.TestEventManagerImpl;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.project.ProjectFactoryRegistry;
import com.eviware.soapui.support.log.LoggingSupport;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.welvitro.ready.cmd.RunnerProductInfo;
import com.welvitro.ready.cmd.runner.AbstractSoapUIRunner;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.license.util.LicenseFileUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.cli.CommandLine;
import org.apache.logging.log4j.Logger;

public class LoadUIProjectRunner extends AbstractSoapUIRunner {

    private static final String PROJECT_PASSWORD_ERROR_MESSAGE = "Failed to load project file \"%s\": wrong password or no password supplied.";

    private static final String RUNNER_TITLE = "LoadUI Project Runner";
    private static final String RUNNING_FORMAT = "Running %s... Project: %s%n";

    private static final String PROJECT_NOT_FOUND_MESSAGE = "The specified project file does not exist.";
    /**
     * Uses a MessageFormat placeholder, unlike the String.format messages, so it must stay paired
     * with MessageFormat.format or the placeholder prints literally.
     */
    private static final String PROJECT_DISABLED_MESSAGE = "Failed to load the project file [{0}] because the project is disabled.";
    private static final String LICENSE_MISMATCH_MESSAGE = "Shutting down LoadUITestRunner, because the specified license was issued for another ReadyAPI module.";

    private LoadUICommandLineOptions commandLineOptions;
    /**
     * runRunner and sendAnalytics both read this field, so a value installed through setParams is
     * what the test run and analytics receive.
     */
    private LoadUITestParamsImpl testParams;

    public LoadUIProjectRunner() {
        super(RUNNER_TITLE);
    }

    public static void main(String[] args) throws Exception {
        RunnerProductInfo.setRunnerName("LoadUIProjectRunner");
        // The property is set before the runner is constructed, so any startup code reading
        // loadui.mode sees controller; the runner's return value becomes the process exit code.
        System.setProperty("loadui.mode", "controller");
        System.exit(new LoadUIProjectRunner().runFromCommandLine(args));
    }

    @Override
    protected Module[] modulesToInstall() {
        // Copies the parent's modules and appends one; with 3 inherited modules the result has 4,
        // with LoadUICmdBaseModule at index 3.
        Module[] modules = super.modulesToInstall();

        Module[] result = new Module[modules.length + 1];
        System.arraycopy(modules, 0, result, 0, modules.length);

        result[modules.length] = new LoadUICmdBaseModule();
        return result;
    }

    @Override
    protected SoapUIOptions initCommandLineOptions() {
        // The same testParams instance is handed to the options object, which is how
        // updateTestParams in processCommandLine writes into the params runRunner uses.
        testParams = new LoadUITestParamsImpl();
        commandLineOptions = new LoadUICommandLineOptions(getTitle(), testParams);
        return commandLineOptions;
    }

    public void setParams(LoadUITestParamsImpl params) {
        this.testParams = params;
    }

    @Override
    protected boolean processCommandLine(CommandLine line) {
        // Relies on initCommandLineOptions having run first; otherwise commandLineOptions is still
        // null here.
        commandLineOptions.updateTestParams(line);

        if (line.hasOption("x")) {
            setProjectPassword(line.getOptionValue("x"));
        }

        if (line.hasOption("v")) {
            setSoapUISettingsPassword(line.getOptionValue("v"));
        }

        // Always returns true, so no combination of these options aborts the run at this stage.
        return true;
    }


    @Override
    protected void initializePostConstructEvents(Injector injector) {
        // Parent initialization runs first, then the LoadUI services; activator failures are only
        // logged, so startup continues with whatever did start.
        super.initializePostConstructEvents(injector);

        // Initialize LoadUI stuff.
        injector.getInstance(ExecutorManagerImpl.class).initialize();

        try {
            injector.getInstance(ComponentsActivator.class).start();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        VirtualUserTracker virtualUserTracker = injector.getInstance(VirtualUserTracker.class);
        // init is called only when the bound implementation is the concrete class; any other
        // binding is left uninitialized.
        if (virtualUserTracker instanceof VirtualUserTrackerImpl) {
            ((VirtualUserTrackerImpl) virtualUserTracker).init();
        }

        ProjectExecutionManager projectExecutionManager = injector.getInstance(ProjectExecutionManager.class);
        if (projectExecutionManager instanceof ProjectExecutionManagerImpl) {
            ((ProjectExecutionManagerImpl) projectExecutionManager).init();
        }
        try {
            injector.getInstance(SoapUIComponentActivator.class).start();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        TestEventManager testEventManager = injector.getInstance(TestEventManager.class);
        if (testEventManager instanceof TestEventManagerImpl) {
            ((TestEventManagerImpl) testEventManager).initialize();
        }
        // end LoadUI initialization
    }

    @Override
    protected boolean runRunner() throws Exception {
        // A failed license check returns false without an exception, before analytics are sent or
        // the project is touched.
        if (!checkLicense(log)) {
            return false;
        }

        sendAnalytics();

        // The banner is printed before the existence check, so it appears even when the file is
        // missing.
        System.out.printf(RUNNING_FORMAT, getTitle(), getProjectFile());
        String projectFile = getProjectFile();
        if (!new File(projectFile).exists()) {
            throw new Exception(PROJECT_NOT_FOUND_MESSAGE);
        }

        WsdlProject project = (WsdlProject)
                ProjectFactoryRegistry.getProjectFactory("wsdl").createNew(projectFile, getProjectPassword());

        // The disabled check comes before the decryption check, so a disabled project reports the
        // disabled message whatever its password status.
        if (project.isDisabled()) {
            throw new Exception(MessageFormat.format(PROJECT_DISABLED_MESSAGE, projectFile));
        }
        if (project.getEncryptionStatus() == WsdlProject.ProjectEncryptionStatus.DECRYPTION_FAILED) {
            throw new Exception(String.format(PROJECT_PASSWORD_ERROR_MESSAGE, projectFile));
        }

        // Project properties are applied and project logging is activated before the run starts,
        // so both are in effect during the test.
        initProjectProperties(project);
        LoggingSupport.activateForProject(project);

        return BeanInjector.getBean(LoadUITestCmdLineRunner.class).start(testParams, project);
    }

    /**
     * If a LoadUI license is already valid this returns true at once; otherwise, when the factory
     * exists, it reads the LoadUI license path, installs the file as a bundle license if the file
     * lists ReadyAPIBundle, installs it as LoadUI if still invalid, then rechecks. A null factory
     * skips installation and goes straight to the recheck. Read or license errors propagate as
     * exceptions.
     */
    public static boolean checkLicense(Logger logger) throws IOException, InvalidLicenseException {
        LicenseManagerServiceFactory licenseManagerServiceFactory = LicenseManagerServiceFactory.getInstance();
        if (!LicenseManagerServiceFactory.isValidLoadUIProLicensePresent()) {
            if (licenseManagerServiceFactory != null) {
                String licenseFilePath = CommandLineUtils.readLicenseFilePath(LicensedModule.LoadUI);

                if (LicenseFileUtil.getLicensedModulesForFile(licenseFilePath).contains(LicensedModule.ReadyAPIBundle)) {
                    licenseManagerServiceFactory.getLicenseManager(LicensedModule.ReadyAPIBundle).installLicenseInHeadlessMode(licenseFilePath);
                }
                if(!LicenseManagerServiceFactory.isValidLoadUIProLicensePresent()) {
                    licenseManagerServiceFactory.getLicenseManager(LicensedModule.LoadUI).installLicenseInHeadlessMode(licenseFilePath);
                }
            }

            if (!LicenseManagerServiceFactory.isValidLoadUIProLicensePresent()) {
                logger.error(LICENSE_MISMATCH_MESSAGE);
                return false;
            }
        }
        return true;
    }

    @Override
    protected SoapUICore createSoapUICore(Injector injector) {
        // The settings password here is the one set from the v option in processCommandLine.
        return new SoapUIProCore(injector, true, getSettingsFile(), getSoapUISettingsPassword());
    }

    @Override
    protected void sendAnalytics() {
        // passedParams is assigned before the parent call so the analytics it sends include the
        // parameters given on the command line.
        passedParams = testParams.getPassedParams();
        super.sendAnalytics();
    }
}
