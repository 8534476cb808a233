// Stand-in for the functional-test platform's string list (no part holds the platform).
package com.eviware.soapui.support.types;

import java.util.ArrayList;
import java.util.Collection;

public class StringList extends ArrayList<String> {
    public StringList() {
    }

    public StringList(int initialCapacity) {
        super(initialCapacity);
    }

    public StringList(Collection<String> values) {
        super(values);
    }

    public StringList(String[] values) {
        super(java.util.Arrays.asList(values));
    }

    public String[] toStringArray() {
        return toArray(new String[0]);
    }
}
