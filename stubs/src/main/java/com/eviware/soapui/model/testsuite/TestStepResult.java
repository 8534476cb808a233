// Stand-in for the functional-test platform's test step result (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface TestStepResult {
    enum TestStepStatus {
        UNKNOWN, OK, FAILED, CANCELED;

        @Override
        public String toString() {
            switch (this) {
                case OK:
                    return "PASS";
                case FAILED:
                    return "FAIL";
                default:
                    return name();
            }
        }
    }

    TestStepStatus getStatus();

    TestStep getTestStep();

    Throwable getError();

    String[] getMessages();

    long getTimeTaken();

    long getTimeStamp();

    boolean isDiscarded();

    void discard();
}
