// Stand-in for the functional-test platform's view that can reload itself (provisional for the dashboard).
package com.eviware.soapui.ui;

public interface Reloadable {
    void reload();
}
