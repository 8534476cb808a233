// Stand-in for the functional-test platform's filter of the item types that a navigator leaves out
// (no part holds the platform); it accepts the items that it shows.
package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;

public interface NavigatorModelItemFilter extends ModelItemFilter {
    boolean canExclude(Class<? extends ModelItem> modelItemClass);
}
