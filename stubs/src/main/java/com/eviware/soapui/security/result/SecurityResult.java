// Stand-in for the functional-test platform's security result (no part holds the platform).
package com.eviware.soapui.security.result;

public interface SecurityResult {
    enum ResultStatus {
        INITIALIZED, UNKNOWN, OK, FAILED, SKIPPED, CANCELED, MISSING_ASSERTIONS, MISSING_PARAMETERS
    }

    ResultStatus getStatus();

    ResultStatus getExecutionProgressStatus();

    long getTimeTaken();
}
