// Stand-in for the functional-test platform's interface of a runner of the test cases of a project
// file that another program drives (no part holds the platform).
package com.eviware.soapui.tools;

public interface CmdLineTestCaseRunner {
    void setProjectFile(String projectFile);

    void setTestSuite(String testSuite);

    void setTestCase(String testCase);

    void setRunnerOutputHandler(CmdLineOutputHandler outputHandler);

    /** Runs the chosen test cases; true when all of them passed. */
    boolean run() throws Exception;

    boolean cancel();
}
