// Stand-in for the functional-test platform's virt assertion result (no part holds the platform):
// the outcome of one assertion on one response of a virt.
package com.eviware.soapui.ready.virt;

import com.eviware.soapui.model.testsuite.AssertionError;

public class VirtAssertionResult {

    private String assertionName;
    private String path;
    private long timestamp;
    private AssertionError[] errors = new AssertionError[0];

    protected VirtAssertionResult() {
    }

    public VirtAssertionResult(String assertionName, String path, long timestamp, AssertionError... errors) {
        this.assertionName = assertionName;
        this.path = path;
        this.timestamp = timestamp;
        this.errors = errors;
    }

    public boolean hasErrors() {
        return errors.length > 0;
    }

    public AssertionError[] getErrors() {
        return errors;
    }

    public String getAssertionName() {
        return assertionName;
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
