// Stand-in for the functional-test platform's collector of Allure results (no part holds the
// platform): it turns the step results that a ModelItemReport gathered into one Allure test result
// a test case, with a step a test step.
package com.eviware.soapui.report.allure;

import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.reporting.ModelItemReport;

import io.qameta.allure.model.Label;
import io.qameta.allure.model.Stage;
import io.qameta.allure.model.Status;
import io.qameta.allure.model.StatusDetails;
import io.qameta.allure.model.StepResult;
import io.qameta.allure.model.TestResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AllureReportCollector {
    private final ModelItemReport modelItemReport;

    public AllureReportCollector(ModelItemReport modelItemReport) {
        this.modelItemReport = modelItemReport;
    }

    /** One result a test case that ran, failed when one of its steps failed. */
    public List<TestResult> getResults() {
        Map<TestCase, TestResult> results = new LinkedHashMap<>();
        for (TestStepResult stepResult : modelItemReport.getResults()) {
            TestCase testCase = stepResult.getTestStep().getTestCase();
            TestResult result = results.computeIfAbsent(testCase, this::newResult);
            Status status = status(stepResult.getStatus());
            StepResult step = new StepResult().setName(stepResult.getTestStep().getName()).setStatus(status)
                    .setStage(Stage.FINISHED).setStart(stepResult.getTimeStamp())
                    .setStop(stepResult.getTimeStamp() + stepResult.getTimeTaken());
            if (stepResult.getMessages().length > 0) {
                step.setStatusDetails(new StatusDetails().setMessage(String.join("\n", stepResult.getMessages())));
            }
            result.getSteps().add(step);
            result.setStart(Math.min(result.getStart(), step.getStart()));
            result.setStop(Math.max(result.getStop(), step.getStop()));
            if (status == Status.FAILED || (status == Status.SKIPPED && result.getStatus() == Status.PASSED)) {
                result.setStatus(status);
                result.setStatusDetails(step.getStatusDetails());
            }
        }
        return new ArrayList<>(results.values());
    }

    private TestResult newResult(TestCase testCase) {
        String suite = testCase.getTestSuite().getName();
        return new TestResult().setUuid(UUID.randomUUID().toString()).setName(testCase.getName())
                .setFullName(suite + "." + testCase.getName()).setHistoryId(suite + "." + testCase.getName())
                .setStatus(Status.PASSED).setStage(Stage.FINISHED).setStart(Long.MAX_VALUE).setStop(0L)
                .setLabels(new ArrayList<>(List.of(new Label().setName("suite").setValue(suite))));
    }

    private static Status status(TestStepResult.TestStepStatus status) {
        switch (status) {
            case OK:
                return Status.PASSED;
            case FAILED:
                return Status.FAILED;
            default:
                return Status.SKIPPED;
        }
    }
}
