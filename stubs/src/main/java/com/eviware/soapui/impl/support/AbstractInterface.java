// Stand-in for the functional-test platform's AbstractInterface (no part holds the platform).
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.ModelItemConfig;

public abstract class AbstractInterface<T extends ModelItemConfig> {
}
