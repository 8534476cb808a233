// Stand-in for the functional-test platform's info label (no part holds the platform): a label
// with the information icon before its text.
package com.eviware.soapui.ui.readydialog.components;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class ReadyApiInfoLabel extends JLabel {
    public ReadyApiInfoLabel(String text) {
        super(text, UIManager.getIcon("OptionPane.informationIcon"), LEADING);
    }
}
