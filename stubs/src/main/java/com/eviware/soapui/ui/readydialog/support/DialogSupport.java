// Stand-in for the functional-test platform's helpers of its dialogs (no part holds the platform):
// the labels, fields and buttons of the data-driven dialogs, and Escape to close.
package com.eviware.soapui.ui.readydialog.support;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class DialogSupport {

    /** Escape closes the dialog, as its window's close button does. */
    public static void addEscapeAction(JDialog dialog) {
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        dialog.getRootPane().getActionMap().put("escape", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
    }

    public static JLabel createLabel(String text) {
        return new JLabel(text);
    }

    public static JTextField createTextField(String text) {
        return new JTextField(text, 20);
    }

    public static JCheckBox createCheckBox(boolean selected, String text) {
        JCheckBox checkBox = new JCheckBox(text, selected);
        checkBox.setOpaque(false);
        return checkBox;
    }

    public static JRadioButton createRadioButton(boolean selected, String text) {
        JRadioButton button = new JRadioButton(text, selected);
        button.setOpaque(false);
        return button;
    }

    public static JLabel createDescriptionLabelWithIcon(String text, Icon icon) {
        JLabel label = new JLabel(text, icon, JLabel.LEFT);
        label.setForeground(Color.DARK_GRAY);
        return label;
    }
}
