/*
 * A mutable bean holding a security test's name and model item id, with nullable Long id and
 * testCaseId fields.
 */
package com.welvitro.ready.db.model.dashboard;

public class SecurityTestEntry {
    /**
     * Unlike the primitive ids in the other entries, these Long fields stay null until they are
     * set.
     */
    private Long id;
    private String securityTestName;
    private String modelItemId;
    private Long testCaseId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSecurityTestName() {
        return securityTestName;
    }

    public void setSecurityTestName(String securityTestName) {
        this.securityTestName = securityTestName;
    }

    public String getModelItemId() {
        return modelItemId;
    }

    public void setModelItemId(String modelItemId) {
        this.modelItemId = modelItemId;
    }

    public Long getTestCaseId() {
        return testCaseId;
    }

    public void setTestCaseId(Long testCaseId) {
        this.testCaseId = testCaseId;
    }
}
