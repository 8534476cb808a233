/*
 * Checks a loaded project for test steps that this server cannot run, and returns one readable
 * message per problem found. validate walks every test suite, test case and step in order and
 * passes each to validateStep. validateStep skips disabled steps and can add up to three messages
 * for one step: a prohibited step type, a file path that cannot be reached, and a DataSink that
 * writes locally or to a folder that cannot be reached. The prohibited types are held in a static
 * list and set that all validations share, and prohibitTestStep extends them. An empty result
 * means no problem was found.
 */
package com.welvitro.ready.testserver.resource.execution;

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
	 * The list stays open for additions from prohibitTestStep; the set mirrors it for fast
	 * lookups, so the two must always be updated together.
	 */
	static final List<String> prohibitedStepTypes = Lists.newArrayList("manualTestStep", "VirtRunnerTestStep", "tcintegrationteststep", "mockresponse", "restmockresponse");

	private static final Set<String> prohibitedStepTypeSet = new HashSet<>(prohibitedStepTypes);

	private static final String unsupportedTypeMessage = "The test step %s is of type %s, which can't be processed by TestEngine";
	private static final String dataSinkLocalResourceMessage = "The test step %s has a DataSink accessing a local resource and can't be processed by TestEngine";
	private static final String inaccessibleFileMessage = "The test step %s needs to use or modify a file that isn't accessible";

	/**
	 * Returns problems in the order suites, cases and steps are listed, so reports follow the
	 * project's own layout.
	 */
	List<String> validate(WsdlProjectPro project) {
		List<String> problems = new ArrayList<>();

		for(WsdlTestSuite testSuite : project.getTestSuiteList()) {
			for(WsdlTestCase testCase : testSuite.getTestCaseList()) {
				for(TestStep step : testCase.getTestStepList()) {
					validateStep(project, problems, step);
				}
			}
		}

		return problems;
	}

	private void validateStep(WsdlProjectPro project, List<String> problems, TestStep step) {
		if (step.isDisabled()) {
			return;
		}

		// The three checks are independent rather than else-if, so a step of a prohibited type
		// that also points at a bad folder reports both messages.
		if (isProhibitedType(step)) {
			problems.add(String.format(unsupportedTypeMessage, step.getLabel(), getStepType(step)));
		}

		if (hasInaccessibleFile(project, step)) {
			problems.add(String.format(inaccessibleFileMessage, step.getLabel()));
		}

		if (hasLocalDataSink(project, step)) {
			problems.add(String.format(dataSinkLocalResourceMessage, step.getLabel()));
		}
	}

	/**
	 * Adds to both the list and the set, so isProhibitedType sees the new type on the next
	 * validation of any project.
	 */
	public static void prohibitTestStep(String stepTypeId) {
		prohibitedStepTypes.add(stepTypeId);
		prohibitedStepTypeSet.add(stepTypeId);
	}

	/**
	 * Assumes every step is a WsdlTestStep; any other TestStep implementation fails here with a
	 * ClassCastException.
	 */
	private String getStepType(TestStep step) {
		return ((WsdlTestStep)step).getConfig().getType();
	}

	private boolean isProhibitedType(TestStep step) {
		return prohibitedStepTypeSet.contains(getStepType(step));
	}


	/**
	 * Only folder-watching and file-waiting steps are checked; every other step type reports no
	 * file problem here.
	 */
	private boolean hasInaccessibleFile(WsdlProjectPro project, TestStep step) {
		if (step instanceof CreateAndWaitForRemoveFileTestStep) {
			return !ReadyAPITestServerUtils.isValidFilePathOrInsideProject(project, ((CreateAndWaitForRemoveFileTestStep)step).getFolderPath());
		} else if (step instanceof FileWaitTestStep) {
			return !ReadyAPITestServerUtils.isValidFilePathOrInsideProject(project, ((FileWaitTestStep)step).getFileName(), false);
		} else {
			return false;
		}
	}

	private boolean hasLocalDataSink(WsdlProjectPro project, TestStep step) {
		if (!(step instanceof WsdlDataSinkTestStep)) {
			return false;
		}

		DataSink dataSink = ((WsdlDataSinkTestStep)step).getDataSink();

		// A SubReportDataSink is always reported, whatever its settings, while other sinks are
		// reported only when a path they use fails the accessibility check.
		return dataSink instanceof SubReportDataSink || isDataSinkInaccessible(project, dataSink);
	}

	private boolean isDataSinkInaccessible(WsdlProjectPro project, DataSink dataSink) {
		if (dataSink instanceof ExcelDataSink) {
			ExcelDataSink excelDataSink = (ExcelDataSink)dataSink;
			String fileName = excelDataSink.getFileName();
			String outputFileName = excelDataSink.getOutFileName();

			// An empty file name is not checked at all. The Excel input file is checked as a full
			// path, while the output file is checked only through its parent folder.
			return (StringUtils.hasContent(fileName) && !ReadyAPITestServerUtils.isValidFilePathOrInsideProject(project, fileName)
					|| (StringUtils.hasContent(outputFileName) && !isParentDirValid(project, outputFileName)));
		} else if (dataSink instanceof FileDataSink) {
			String fileName = ((FileDataSink) dataSink).getFileName();

			return (StringUtils.hasContent(fileName) && !isParentDirValid(project, fileName));
		} else {
			return false;
		}
	}

	private boolean isParentDirValid(WsdlProjectPro project, String fileName) {
		// Checks the folder that would hold the file rather than the file itself, so the file does
		// not have to exist yet; for "out/report.xlsx" the folder checked is "out".
		return ReadyAPITestServerUtils.isValidFilePathOrInsideProject(project, new File(fileName).getParent());
	}
}
