// Stand-in for the functional-test platform's marker of what a dialog button does, kept in the
// button's action under "buttonActionName" (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions;

public class ButtonAction {
    public enum TYPE {
        OK, CANCEL
    }
}
