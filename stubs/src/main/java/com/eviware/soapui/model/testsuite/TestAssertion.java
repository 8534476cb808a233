// Stand-in for the functional-test platform's assertion (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;

public interface TestAssertion extends ModelItem {
    Assertable.AssertionStatus getStatus();

    String[] getErrors();

    boolean isDisabled();
}
