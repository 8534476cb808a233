// Stand-in for the functional-test platform's action that toggles a view item (no part holds the
// platform).
package com.eviware.soapui.support.action.swing;

public interface ToggleAction {
    void toggle();
}
