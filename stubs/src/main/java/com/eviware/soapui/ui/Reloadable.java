// Stand-in for the functional-test platform's view that can reload itself.
package com.eviware.soapui.ui;

public interface Reloadable {
    void reload();
}
