// Stand-in for the functional-test platform's item that holds assertions (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;

import java.util.List;

public interface Assertable {
    enum AssertionStatus {
        UNKNOWN, VALID, FAILED
    }

    TestAssertion addAssertion(String selection);

    int getAssertionCount();

    List<TestAssertion> getAssertionList();

    AssertionStatus getAssertableStatus();

    ModelItem getModelItem();
}
