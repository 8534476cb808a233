// Stand-in for the functional-test platform's filter of the item types that a navigator leaves out
// (no part holds the platform).
package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;

public interface NavigatorModelItemFilter {
    boolean canExclude(Class<? extends ModelItem> modelItemClass);
}
