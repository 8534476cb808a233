// Stand-in for the functional-test platform's test runner (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface TestRunner {
    enum Status {
        INITIALIZED, RUNNING, CANCELED, FINISHED, FAILED;

        /** The name shown and stored for a run's status. */
        public String getDisplayName() {
            return name();
        }
    }

    TestRunnable getTestRunnable();

    Status getStatus();

    void start(boolean async);

    long getTimeTaken();

    long getStartTime();

    Status waitUntilFinished();

    void cancel(String reason);

    void fail(String reason);

    String getReason();

    boolean isRunning();

    TestRunContext getRunContext();
}
