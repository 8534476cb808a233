// Stand-in for the functional-test platform's button that chooses an offer in a dialog (no part holds the platform).
package com.eviware.soapui.ui.readydialog.components;

public class ReadyApiSelectButton extends ReadyApiButton {
    public ReadyApiSelectButton(String text) {
        super(text);
        setHighlighted(true);
    }
}
