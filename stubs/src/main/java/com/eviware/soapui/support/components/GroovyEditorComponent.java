// Stand-in for the functional-test platform's Groovy editor: a text area bound to the model's script
// (no part holds the platform).
package com.eviware.soapui.support.components;

import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditorModel;
import com.eviware.soapui.support.DocumentListenerAdapter;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;
import java.awt.BorderLayout;

public class GroovyEditorComponent extends JPanel {
    private final GroovyEditorModel model;
    private final Editor editor = new Editor();

    public GroovyEditorComponent(GroovyEditorModel model, String helpUrl) {
        super(new BorderLayout());
        this.model = model;
        editor.setText(model.getScript());
        editor.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                model.setScript(getText(document));
            }
        });
        add(new JScrollPane(editor), BorderLayout.CENTER);
        if (model.getRunAction() != null) {
            JButton run = new JButton(model.getRunAction());
            run.setText("Run");
            add(run, BorderLayout.NORTH);
        }
    }

    public Editor getEditor() {
        return editor;
    }

    public void release() {
        model.release();
    }

    /** The script text area. */
    public static class Editor extends JTextArea {
        public void release() {
            setDocument(new javax.swing.text.PlainDocument());
        }
    }
}
