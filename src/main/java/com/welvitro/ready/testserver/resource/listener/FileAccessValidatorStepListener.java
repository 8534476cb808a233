/*
 * Checks, before each test step runs, that the files, directories and JDBC connections the step is
 * configured to use are permitted, and fails the test case runner otherwise. beforeStep first lets
 * the parent adapter propagate this listener into Run TestCase targets, so nested steps are
 * checked too. It then dispatches on the step's type to a per-type validator. Each validator
 * expands the configured paths and passes them to checkFileAccessWithScope, which asks
 * ReadyAPITestServerUtils whether the path is valid or inside the project. Step types not matched
 * by the dispatch are not checked.
 */
package com.welvitro.ready.testserver.resource.listener;

import com.eviware.soapui.impl.rpc.XmlRpcTestStepRequest;
import com.eviware.soapui.impl.support.http.HttpRequestTestStep;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.impl.wsdl.teststeps.CreateAndWaitForRemoveFileTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.FTPTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.FileWaitTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.JMSTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.JdbcRequestTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSinkTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlPropertiesTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.ExcelDataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.FileDataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DirectoryDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.ExcelDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.FileDataSource;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.util.MqttPublishTestStepWrapper;
import com.welvitro.ready.testserver.util.ReadyAPITestServerUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates before each Test Step run that the file operations using Test Step API properties (i.e. attachments for a
 * HTTP Request Test Step) are permitted for the given test run.
 */
public class FileAccessValidatorStepListener extends SpreadingTestRunListenerAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(FileAccessValidatorStepListener.class);

    /**
     * Supplies the switch that decides whether JDBC steps and JDBC data sources may run.
     */
    private final TestServerConfiguration configuration;

    public FileAccessValidatorStepListener(TestServerConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * The parent adapter is called first so the listener reaches any Run TestCase target before
     * that step executes.
     */
    @Override
    public void beforeStep(TestCaseRunner runner, TestCaseRunContext testRunContext, TestStep step) {
        super.beforeStep(runner, testRunContext, step);

        // An exception during validation is logged and turned into a runner failure rather than
        // propagating out of the listener.
        try {
            validateStepFileAccess(runner, testRunContext, step);
        } catch (Exception e) {
            LOG.error("Unable to validate file access", e);
            runner.fail("Unable to validate file access for test step " + step.getName());
        }
    }

    /**
     * Only the first matching branch runs for a step. JDBC steps get a configuration check rather
     * than a path check, and MQTT publish steps are recognised through the wrapper because they
     * are not matched by class here.
     */
    private void validateStepFileAccess(TestCaseRunner runner, TestCaseRunContext testRunContext, TestStep step) {
        if (step instanceof FTPTestStep) {
            validateFtpStep(runner, testRunContext, (FTPTestStep) step);

        } else if (step instanceof WsdlPropertiesTestStep) {
            validatePropertiesStep(runner, testRunContext, (WsdlPropertiesTestStep) step);

            //Not a file access operation, but file names are expanded properties
        } else if (step instanceof FileWaitTestStep) {
            validateFileWaitStep(runner, testRunContext, (FileWaitTestStep) step);

        } else if (step instanceof WsdlDataSourceTestStep) {
            validateDataSourceStep(runner, testRunContext, (WsdlDataSourceTestStep) step);

        } else if (step instanceof HttpTestRequestStep) {
            validateHttpRequestStep(runner, testRunContext, (HttpTestRequestStep) step);

        } else if (step instanceof XmlRpcTestStepRequest) {
            validateXmlRpcStep(runner, testRunContext, (XmlRpcTestStepRequest) step);

        } else if (step instanceof JMSTestStep) {
            validateJmsStep(runner, testRunContext, (JMSTestStep) step);

        } else if (step instanceof RestTestRequestStep) {
            validateHttpRequestStep(runner, testRunContext, (RestTestRequestStep) step);

        } else if (step instanceof WsdlTestRequestStep) {
            validateHttpRequestStep(runner, testRunContext, (WsdlTestRequestStep) step);

        } else if (step instanceof CreateAndWaitForRemoveFileTestStep) {
            validateRemoveFileStep(runner, testRunContext, (CreateAndWaitForRemoveFileTestStep) step);

        } else if (step instanceof WsdlDataSinkTestStep) {
            validateDataSinkStep(runner, testRunContext, (WsdlDataSinkTestStep) step);

        } else if (step instanceof JdbcRequestTestStep) {
            validateJdbcAllowed(runner, step);
        } else if (MqttPublishTestStepWrapper.isPublishTestStep(step)) {
            validateMqttPublish(runner, step);
        }
    }

    /**
     * Also used by JDBC data sources, so one configuration flag governs both.
     */
    private void validateJdbcAllowed(TestCaseRunner runner, TestStep step) {
        if (!configuration.isTestStepJdbcConnectionsAllowed()) {
            runner.fail("Test step " + step.getName() + " not allowed, as JDBC connections are not allowed by configuration");
        }
    }

    /**
     * The folder path is property-expanded and checked with project scope.
     */
    private void validateRemoveFileStep(TestCaseRunner runner, TestCaseRunContext testRunContext, CreateAndWaitForRemoveFileTestStep step) {
        validatePathAccess(runner, testRunContext, step.getFolderPath(), step);
    }

    /**
     * Unlike the other checks, this one passes inProject as false, so the file wait step's path is
     * checked with a different scope flag.
     */
    private void validateFileWaitStep(TestCaseRunner runner, TestCaseRunContext testRunContext, FileWaitTestStep step) {
        validateExpandedPathAccess(runner, testRunContext, step.getFileName(), step, false);
    }

    /**
     * Only the FTP step's local path is checked; the remote side is not.
     */
    private void validateFtpStep(TestCaseRunner runner, TestCaseRunContext testRunContext, FTPTestStep step) {
        validatePathAccess(runner, testRunContext, step.getLocalPath(), step);
    }

    /**
     * Data sink types other than file and Excel are not checked.
     */
    private void validateDataSinkStep(TestCaseRunner runner, TestCaseRunContext testRunContext, WsdlDataSinkTestStep step) {
        if (step.getDataSink() instanceof FileDataSink) {
            validateFileSink(runner, testRunContext, step);
        } else if (step.getDataSink() instanceof ExcelDataSink) {
            validateExcelSink(runner, testRunContext, step);
        }
    }

    /**
     * The output file's parent directory is checked, since the file itself may not exist yet. The
     * parent is taken from the raw name and then expanded. A second file name is checked only when
     * it is non-empty.
     */
    private void validateExcelSink(TestCaseRunner runner, TestCaseRunContext testRunContext, WsdlDataSinkTestStep step) {
        ExcelDataSink excelDataSink = (ExcelDataSink) step.getDataSink();
        validatePathAccess(runner, testRunContext, new File(excelDataSink.getOutFileName()).getParent(), step);

        String path = excelDataSink.getFileName();
        if (!StringUtils.isNullOrEmpty(path)) {
            validatePathAccess(runner, testRunContext, path, step);
        }
    }

    private void validateFileSink(TestCaseRunner runner, TestCaseRunContext testRunContext, WsdlDataSinkTestStep step) {
        FileDataSink fileDataSink = (FileDataSink) step.getDataSink();

        // Only the parent directory of the expanded file name is checked, as the sink may create
        // the file.
        File file = new File(PathUtils.expandPath(fileDataSink.getFileName(), step, testRunContext));

        checkFileAccess(runner, step.getProject(), file.getParent(), step.getName());
    }

    /**
     * The intersection bound lets one method serve HTTP, REST and SOAP request steps, all of which
     * expose getHttpRequest and a project.
     */
    private <S extends WsdlTestStep & HttpRequestTestStep> void validateHttpRequestStep(TestCaseRunner runner,
                                                                                        TestCaseRunContext testRunContext, S step) {
        validateAttachments(runner, testRunContext, step, step.getHttpRequest().getAttachments());
    }

    private void validateXmlRpcStep(TestCaseRunner runner, TestCaseRunContext testRunContext, XmlRpcTestStepRequest step) {
        validateAttachments(runner, testRunContext, step, step.getTestRequest().getAttachments());
    }

    /**
     * The wrapped request's attachments are checked, but any failure is reported under the JMS
     * step's name. A request step of any other type fails the run outright.
     */
    private void validateJmsStep(TestCaseRunner testRunner, TestCaseRunContext testRunContext, JMSTestStep testStep) {
        WsdlTestStep requestStep = testStep.getRequestStep();
        if (requestStep instanceof RestTestRequestStep) {
            validateAttachments(testRunner, testRunContext, testStep, ((RestTestRequestStep) requestStep).getTestRequest().getAttachments());
        } else if (requestStep instanceof WsdlTestRequestStep) {
            validateAttachments(testRunner, testRunContext, testStep, ((WsdlTestRequestStep) requestStep).getTestRequest().getAttachments());
        } else {
            testRunner.fail("Test step " + testStep.getName() + " is a JMS request of unknown interface type");
        }
    }

    /**
     * Cached attachments are skipped. Each non-cached attachment URL is expanded against the step
     * and run context and then checked as a file path.
     */
    private void validateAttachments(TestCaseRunner testRunner, TestCaseRunContext testRunContext, WsdlTestStep testStep,
                                     Attachment[] attachments) {
        for (Attachment attachment : attachments) {
            if (!attachment.isCached()) {
                String path = PathUtils.expandPath(attachment.getUrl(), testStep, testRunContext);
                checkFileAccess(testRunner, testStep.getProject(), path, testStep.getName());
            }
        }
    }

    /**
     * Checked only when the publish message comes from a file, in which case the expanded message
     * is treated as the path.
     */
    private void validateMqttPublish(TestCaseRunner testRunner, TestStep step) {
        MqttPublishTestStepWrapper wrapper = new MqttPublishTestStepWrapper((WsdlTestStep) step);
        if (wrapper.isFile()) {
            checkFileAccess(testRunner, wrapper.getProject(), wrapper.getMessageExpanded(), step.getName());
        }
    }

    /**
     * Source and target are each expanded first, and each is checked only when the expansion is
     * non-empty, so a step may set either, both or neither.
     */
    private void validatePropertiesStep(TestCaseRunner runner, TestCaseRunContext testRunContext, WsdlPropertiesTestStep step) {
        String source = PathUtils.expandPath(step.getSource(), step, testRunContext);
        if (!StringUtils.isNullOrEmpty(source)) {
            checkFileAccess(runner, step.getProject(), source, step.getName());
        }
        String target = PathUtils.expandPath(step.getTarget(), step, testRunContext);
        if (!StringUtils.isNullOrEmpty(target)) {
            checkFileAccess(runner, step.getProject(), target, step.getName());
        }
    }

    private void validateDataSourceStep(TestCaseRunner runner, TestCaseRunContext testRunContext, WsdlDataSourceTestStep step) {
        // Types other than these four are not checked. Paths are checked as the step reads them,
        // property-expanded.
        switch (step.getDataSource().getType()) {
            case "File":
                checkFileAccess(runner, step.getProject(), PathUtils.expandPath(((FileDataSource) step.getDataSource()).getFileName(), step, testRunContext), step.getName());
                break;
            case "Directory":
                checkFileAccess(runner, step.getProject(), PathUtils.expandPath(((DirectoryDataSource) step.getDataSource()).getDirectory(), step, testRunContext), step.getName());
                break;
            case "Excel":
                checkFileAccess(runner, step.getProject(), PathUtils.expandPath(((ExcelDataSource) step.getDataSource()).getFileName(), step, testRunContext), step.getName());
                break;
            // JDBC data sources reuse the configuration permission check instead of a path check.
            case "JDBC":
                validateJdbcAllowed(runner, step);
                break;
        }
    }

    /**
     * Uses project scope, the same as checkFileAccess.
     */
    private void validatePathAccess(TestCaseRunner runner, TestCaseRunContext testRunContext, String path, WsdlTestStep step) {
        validateExpandedPathAccess(runner, testRunContext, path, step, true);
    }

    /**
     * Expands with the run context only, through PropertyExpander rather than
     * PathUtils.expandPath, before the scope check.
     */
    private void validateExpandedPathAccess(TestCaseRunner runner, TestCaseRunContext testRunContext,
                                            String unexpandedPath, WsdlTestStep step, boolean inProject) {
        String path = PropertyExpander.expandProperties(testRunContext, unexpandedPath);
        checkFileAccessWithScope(runner, step.getProject(), path, step.getName(), inProject);
    }

    /**
     * Defaults the scope flag to true; only the file wait step passes false.
     */
    private void checkFileAccess(TestCaseRunner runner, WsdlProject project, String path, String testStepName) {
        checkFileAccessWithScope(runner, project, path, testStepName, true);
    }

    /**
     * This is the single place where a path failure is raised. Validation continues after a
     * failure, so one step can trigger several fail calls, each naming the expanded path.
     */
    private void checkFileAccessWithScope(TestCaseRunner runner, WsdlProject project, String path, String testStepName, boolean inProject) {
        if (!ReadyAPITestServerUtils.isValidFilePathOrInsideProject((WsdlProjectPro) project, path, inProject)) {
            runner.fail("Test step " + testStepName + " not allowed to access " + path);
        }
    }

}
