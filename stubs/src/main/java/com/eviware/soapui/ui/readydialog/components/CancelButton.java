// Stand-in for the functional-test platform's dialog Cancel button (no part holds the platform).
package com.eviware.soapui.ui.readydialog.components;

public class CancelButton extends ReadyApiButton {
    public CancelButton() {
        super("Cancel");
    }
}
