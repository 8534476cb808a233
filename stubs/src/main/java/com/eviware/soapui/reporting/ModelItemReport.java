// Stand-in for the functional-test platform's report source of a model item (no part holds the platform):
// from its creation until release it gathers the step results of each run of the item's test cases.
package com.eviware.soapui.reporting;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.TestRunListenerAdapter;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModelItemReport {
    private final ModelItem modelItem;
    private final List<TestCase> testCases = new ArrayList<>();
    private final List<TestStepResult> results = new CopyOnWriteArrayList<>();
    private final TestRunListenerAdapter listener = new TestRunListenerAdapter() {
        @Override
        public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
            results.add(result);
        }
    };

    public ModelItemReport(ModelItem modelItem) {
        this.modelItem = modelItem;
        if (modelItem instanceof Project) {
            for (TestSuite testSuite : ((Project) modelItem).getTestSuiteList()) {
                testCases.addAll(testSuite.getTestCaseList());
            }
        } else if (modelItem instanceof TestSuite) {
            testCases.addAll(((TestSuite) modelItem).getTestCaseList());
        } else if (modelItem instanceof TestCase) {
            testCases.add((TestCase) modelItem);
        }
        testCases.forEach(testCase -> testCase.addTestRunListener(listener));
    }

    public ModelItem getModelItem() {
        return modelItem;
    }

    /** The step results gathered so far, in the order the steps ended. */
    public List<TestStepResult> getResults() {
        return results;
    }

    public void release() {
        testCases.forEach(testCase -> testCase.removeTestRunListener(listener));
    }
}
