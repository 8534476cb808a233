/*
 * A mutable bean that links a testCaseId to a result id, plus its own id.
 */
package com.welvitro.ready.db.model.dashboard;

public class TestCaseResultEntry {
    private long id;
    private long testCaseId;
    private long ResultId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTestCaseId() {
        return testCaseId;
    }

    public void setTestCaseId(long testCaseId) {
        this.testCaseId = testCaseId;
    }

    public long getResultId() {
        return ResultId;
    }

    public void setResultId(long resultId) {
        // No this. is needed here, because the field ResultId and the parameter resultId differ in
        // case.
        ResultId = resultId;
    }
}
