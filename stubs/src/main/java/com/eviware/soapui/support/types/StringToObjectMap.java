// Stand-in for the functional-test platform's property map (no part holds the platform).
package com.eviware.soapui.support.types;

import java.util.HashMap;
import java.util.Map;

public class StringToObjectMap extends HashMap<String, Object> {
    public StringToObjectMap() {
    }

    public StringToObjectMap(Map<String, ?> map) {
        super(map);
    }
}
