// Stand-in for the functional-test platform's holder of a text value (no part holds the platform).
package com.eviware.soapui.tools;

public interface ValueHolder<T extends String> {
    T getValue();

    void setValue(T value);
}
