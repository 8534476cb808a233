// Stand-in for the functional-test platform's target provider of an action (no part holds the platform).
package com.eviware.soapui.support.action.swing;

import com.eviware.soapui.model.ModelItem;

public interface TargetProvider<T extends ModelItem> {
    T getTargetModelItem();

    default boolean shouldBeEnabledFor(T targetModelItem) {
        return targetModelItem != null;
    }
}
