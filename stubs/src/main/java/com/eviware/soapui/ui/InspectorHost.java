// Stand-in for the functional-test platform's host of a module's inspector (no part holds the platform).
package com.eviware.soapui.ui;

public interface InspectorHost {
    void hideInspector();
}
