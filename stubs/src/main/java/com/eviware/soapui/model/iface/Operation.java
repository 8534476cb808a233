// Stand-in for the functional-test platform's interface operation (no part holds the platform).
package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;

public interface Operation extends ModelItem {
    Interface getInterface();
}
