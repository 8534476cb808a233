// Stand-in for the functional-test platform's dialog button (no part holds the platform).
package com.eviware.soapui.ui.readydialog.components;

import javax.swing.Action;
import javax.swing.JButton;

public class ReadyApiButton extends JButton {
    public ReadyApiButton() {
    }

    public ReadyApiButton(String text) {
        super(text);
    }

    public ReadyApiButton(Action action) {
        super(action);
    }

    /** A highlighted button is drawn bold. */
    public void setHighlighted(boolean highlighted) {
        setFont(getFont().deriveFont(highlighted ? java.awt.Font.BOLD : java.awt.Font.PLAIN));
    }
}
