// Stand-in for the functional-test platform's mapping of a test case to the context that the load
// testing program takes (no part holds the platform): the project file, suite and case names.
package com.eviware.soapui.integration.loadui;

import java.util.HashMap;

public class ContextMapping {
    public static final String PROJECT_FILE = "projectFile";
    public static final String TEST_SUITE = "testSuite";
    public static final String TEST_CASE = "testCase";

    private final String projectPath;
    private final String testSuite;
    private final String testCase;

    public ContextMapping(String projectPath, String testSuite, String testCase) {
        this.projectPath = projectPath;
        this.testSuite = testSuite;
        this.testCase = testCase;
    }

    public HashMap<String, Object> fillTestCaseContext() {
        HashMap<String, Object> context = new HashMap<>();
        context.put(PROJECT_FILE, projectPath);
        context.put(TEST_SUITE, testSuite);
        context.put(TEST_CASE, testCase);
        return context;
    }
}
