// Stand-in for the functional-test platform's request of an interface (no part holds the platform).
package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;

public interface Request extends ModelItem {
}
