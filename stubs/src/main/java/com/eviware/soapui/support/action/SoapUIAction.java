// Stand-in for the functional-test platform's action interface (no part holds the platform).
package com.eviware.soapui.support.action;

import com.eviware.soapui.model.ModelItem;

public interface SoapUIAction<T extends ModelItem> {
    String getId();

    String getName();

    String getDescription();

    void perform(T target, Object param);

    boolean isEnabled();

    boolean applies(T target);
}
