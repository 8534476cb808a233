// Stand-in for the functional-test platform's Swing dialogs (no part holds the platform).
package com.eviware.soapui.support;

import com.eviware.x.dialogs.XDialogs;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.awt.Component;
import java.awt.Dimension;

public class SwingDialogs implements XDialogs {
    private final Component parent;

    public SwingDialogs(Component parent) {
        this.parent = parent;
    }

    public void showErrorMessage(String message) {
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public void showInfoMessage(String message) {
        showInfoMessage(message, "Information");
    }

    public void showInfoMessage(String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public void showExtendedInfo(String title, String description, String content, Dimension size) {
        JTextArea area = new JTextArea(content);
        area.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(area);
        if (size != null) {
            scrollPane.setPreferredSize(size);
        }
        JOptionPane.showMessageDialog(parent, new Object[]{description, scrollPane}, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public boolean confirm(String question, String title) {
        return JOptionPane.showConfirmDialog(parent, question, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public Boolean confirmOrCancel(String question, String title) {
        int result = JOptionPane.showConfirmDialog(parent, question, title, JOptionPane.YES_NO_CANCEL_OPTION);
        return result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION ? null : result == JOptionPane.YES_OPTION;
    }

    public int showOptionButtons(String question, String title, String[] options) {
        return JOptionPane.showOptionDialog(parent, question, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options.length > 0 ? options[0] : null);
    }

    public String prompt(String question, String title, String value) {
        return (String) JOptionPane.showInputDialog(parent, question, title, JOptionPane.QUESTION_MESSAGE, null, null, value);
    }

    public Object prompt(String question, String title, Object[] objects) {
        return JOptionPane.showInputDialog(parent, question, title, JOptionPane.QUESTION_MESSAGE, null, objects,
                objects == null || objects.length == 0 ? null : objects[0]);
    }
}
