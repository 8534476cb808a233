// Stand-in for the functional-test platform's test property (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.tools.ValueHolder;

public interface TestProperty extends ValueHolder<String> {
    String getName();

    String getValue();

    void setValue(String value);

    String getDefaultValue();

    String getDescription();

    boolean isReadOnly();

    ModelItem getModelItem();
}
