// Stand-in for the functional-test platform's security result of one test step (no part holds the platform).
package com.eviware.soapui.security.result;

import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.util.ArrayList;
import java.util.List;

public class SecurityTestStepResult implements SecurityResult {
    private final TestStep testStep;
    private final TestStepResult originalResult;
    private final List<SecurityScanResult> scanResults = new ArrayList<>();

    public SecurityTestStepResult(TestStep testStep, TestStepResult originalResult) {
        this.testStep = testStep;
        this.originalResult = originalResult;
    }

    public TestStep getTestStep() {
        return testStep;
    }

    public TestStepResult getOriginalTestStepResult() {
        return originalResult;
    }

    public List<SecurityScanResult> getSecurityScanResultList() {
        return scanResults;
    }

    public void addSecurityScanResult(SecurityScanResult result) {
        scanResults.add(result);
    }

    public ResultStatus getStatus() {
        return scanResults.stream().anyMatch(r -> r.getStatus() == ResultStatus.FAILED) ? ResultStatus.FAILED
                : scanResults.isEmpty() ? ResultStatus.UNKNOWN : ResultStatus.OK;
    }

    public ResultStatus getExecutionProgressStatus() {
        return getStatus();
    }

    public long getTimeTaken() {
        return (originalResult == null ? 0 : originalResult.getTimeTaken())
                + scanResults.stream().mapToLong(SecurityScanResult::getTimeTaken).sum();
    }
}
