// Stand-in for the functional-test platform's text area with undo (no part holds the platform):
// Ctrl-Z undoes and Ctrl-Y redoes an edit.
package com.eviware.soapui.support.components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

public class JUndoableTextArea extends JTextArea {
    private final UndoManager undoManager = new UndoManager();

    public JUndoableTextArea(String text) {
        super(text);
        getDocument().addUndoableEditListener(undoManager);
        getInputMap().put(KeyStroke.getKeyStroke("control Z"), "undo");
        getInputMap().put(KeyStroke.getKeyStroke("control Y"), "redo");
        getActionMap().put("undo", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (undoManager.canUndo()) {
                    undoManager.undo();
                }
            }
        });
        getActionMap().put("redo", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (undoManager.canRedo()) {
                    undoManager.redo();
                }
            }
        });
    }
}
