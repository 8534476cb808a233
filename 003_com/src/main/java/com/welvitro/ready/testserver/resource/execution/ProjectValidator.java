/*
 * Checks a project before it runs and returns one readable message for each problem found in an
 * enabled test step. validate walks every suite, test case and step in order and hands each step
 * to checkStep. checkStep runs three separate checks. The first flags a step whose configured type
 * is on the prohibited list. The second flags a file-wait or create-and-wait-for-remove step whose
 * path fails ReadyAPITestServerUtils.isValidFilePathOrInsideProject. The third flags a data sink
 * step that uses a sub-report sink or an Excel or file sink whose paths fail that same check. The
 * prohibited types are static, so prohibitTestStep changes them for every caller, and an empty
 * result means no problems were found.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.CreateAndWaitForRemoveFileTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.FileWaitTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSinkTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.DataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.ExcelDataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.FileDataSink;
import com.eviware.soapui.impl.wsdl.teststeps.datasink.SubReportDataSink;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.StringUtils;
import com.google.common.collect.Lists;
import com.welvitro.ready.testserver.util.ReadyAPITestServerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProjectValidator {

    /**
     * Holds the prohibited types in order; lookups go through the set below, which
     * prohibitTestStep keeps in step with this list.
     */
    static final List<String> prohibitedStepTypes = Lists.newArrayList(
            "manualTestStep",
            "VirtRunnerTestStep",
            "tcintegrationteststep",
            "mockresponse");
    /**
     * Filled once from the list when the class loads, so any later type must be added through
     * prohibitTestStep or isProhibitedType will not see it.
     */
    private static final Set<String> prohibitedStepTypeSet = new HashSet<>(prohibitedStepTypes);

    private static final String unprocessableTypeMessage =
            "The test step %s is of type %s, which can't be processed by TestEngine";
    private static final String localDataSinkMessage =
            "The test step %s has a DataSink accessing a local resource and can't be processed by TestEngine";
    private static final String inaccessibleFileMessage =
            "The test step %s needs to use or modify a file that isn't accessible";

    /**
     * Messages come out in suite, test case, step order, and one step can add up to three
     * messages.
     */
    List<String> validate(WsdlProjectPro project) {
        ArrayList<String> messages = new ArrayList<>();

        // The double cast through a raw List turns the project's suite and step lists into the
        // element types this loop needs.
        for (WsdlTestSuite testSuite : (List<WsdlTestSuite>) (List) project.getTestSuiteList()) {
            for (TestCase testCase : testSuite.getTestCaseList()) {
                for (TestStep testStep : (List<TestStep>) (List) ((WsdlTestCase) testCase).getTestStepList()) {
                    checkStep(project, messages, testStep);
                }
            }
        }

        return messages;
    }

    private void checkStep(WsdlProjectPro project, List<String> messages, TestStep testStep) {
        // A disabled step is skipped entirely and adds no message, even if its type is prohibited.
        if (testStep.isDisabled()) {
            return;
        }
        // These are separate ifs rather than else-if, so every problem on a step is reported.
        if (isProhibitedType(testStep)) {
            messages.add(String.format(unprocessableTypeMessage, testStep.getLabel(), getStepType(testStep)));
        }
        if (hasInaccessibleFile(project, testStep)) {
            messages.add(String.format(inaccessibleFileMessage, testStep.getLabel()));
        }
        if (usesLocalDataSink(project, testStep)) {
            messages.add(String.format(localDataSinkMessage, testStep.getLabel()));
        }
    }

    /**
     * Adds the type to both collections; adding a type twice puts a duplicate in the list, while
     * the set keeps one entry.
     */
    public static void prohibitTestStep(String type) {
        prohibitedStepTypes.add(type);
        prohibitedStepTypeSet.add(type);
    }

    private String getStepType(TestStep testStep) {
        // The casts require the step to be a WsdlTestStep whose config is a TestStepConfig.
        return ((TestStepConfig) ((WsdlTestStep) testStep).getConfig()).getType();
    }

    private boolean isProhibitedType(TestStep testStep) {
        String stepType = getStepType(testStep);

        return prohibitedStepTypeSet.contains(stepType);
    }

    private boolean hasInaccessibleFile(WsdlProjectPro project, TestStep testStep) {
        // Only these two step types have file checks; every other step type returns false here.
        if (testStep instanceof CreateAndWaitForRemoveFileTestStep) {
            return !ReadyAPITestServerUtils.isValidFilePathOrInsideProject(project,
                    ((CreateAndWaitForRemoveFileTestStep) testStep).getFolderPath());

        } else if (testStep instanceof FileWaitTestStep) {
            return !ReadyAPITestServerUtils.isValidFilePathOrInsideProject(project,
                    ((FileWaitTestStep) testStep).getFileName());
        }
        return false;
    }

    private boolean usesLocalDataSink(WsdlProjectPro project, TestStep testStep) {
        if (!(testStep instanceof WsdlDataSinkTestStep)) {
            return false;
        }
        DataSink dataSink = ((WsdlDataSinkTestStep) testStep).getDataSink();

        // A sub-report sink is flagged whatever its paths are; other sinks are judged only by
        // their files.
        return (Object) dataSink instanceof SubReportDataSink ||
                hasInaccessibleSinkFile(project, dataSink);
    }

    private boolean hasInaccessibleSinkFile(WsdlProjectPro project, DataSink dataSink) {
        if ((Object) dataSink instanceof ExcelDataSink) {
            ExcelDataSink excelSink = (ExcelDataSink) (Object) dataSink;

            String fileName = excelSink.getFileName();
            String outFileName = excelSink.getOutFileName();

            // A blank input file name stops the check here, so an unset name is never reported.
            boolean readFileProblem = StringUtils.hasContent(fileName)
                    && !ReadyAPITestServerUtils.isValidFilePathOrInsideProject(project, fileName);

            // The output file is checked through its parent directory rather than the file itself.
            boolean writeFileProblem = StringUtils.hasContent(outFileName)
                    && !isFileLocationValid(project, outFileName);

            return readFileProblem || writeFileProblem;

        } else if ((Object) dataSink instanceof FileDataSink) {
            // A blank file name counts as no problem, the same as for the Excel sink.
            String fileName = ((FileDataSink) (Object) dataSink).getFileName();

            return StringUtils.hasContent(fileName) && !isFileLocationValid(project, fileName);

        } else {
            return false;
        }
    }

    /**
     * Passes only the parent folder to the check, for example "/data/out/report.xls" becomes
     * "/data/out".
     */
    private boolean isFileLocationValid(WsdlProjectPro project, String fileName) {
        return ReadyAPITestServerUtils.isValidFilePathOrInsideProject(project, new File(fileName).getParent());
    }
}
