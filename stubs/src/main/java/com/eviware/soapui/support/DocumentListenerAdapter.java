// Stand-in for the functional-test platform's document listener adapter: every change calls update
// (no part holds the platform).
package com.eviware.soapui.support;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class DocumentListenerAdapter implements DocumentListener {
    public void insertUpdate(DocumentEvent e) {
        update(e.getDocument());
    }

    public void removeUpdate(DocumentEvent e) {
        update(e.getDocument());
    }

    public void changedUpdate(DocumentEvent e) {
    }

    public void update(Document document) {
    }

    protected String getText(Document document) {
        try {
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }
}
