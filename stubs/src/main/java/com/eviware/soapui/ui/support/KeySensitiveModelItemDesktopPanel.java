// Stand-in for the functional-test platform's desktop panel of a model item with setup and teardown
// script inspectors, which runs its item on Ctrl-Enter (no part holds the platform).
package com.eviware.soapui.ui.support;

import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditorModel;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.eviware.soapui.support.components.GroovyEditorInspector;
import com.eviware.soapui.support.components.JInspectorPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public abstract class KeySensitiveModelItemDesktopPanel<T extends ModelItem> extends ModelItemDesktopPanel<T> {
    protected GroovyEditorComponent setupGroovyEditor;
    protected GroovyEditorComponent tearDownGroovyEditor;

    public KeySensitiveModelItemDesktopPanel(T modelItem) {
        super(modelItem);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control ENTER"), "runModelItem");
        getActionMap().put("runModelItem", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                runModelItem();
            }
        });
    }

    public abstract void runModelItem();

    protected void addInspectors(JInspectorPanel inspectorPanel, String modelTypeName, GroovyEditorModel setupGroovyEditorModel, String setupHelpPath,
                                 GroovyEditorModel teardownGroovyEditorModel, String teardownHelpPath) {
        setupGroovyEditor = new GroovyEditorComponent(setupGroovyEditorModel, setupHelpPath);
        inspectorPanel.addInspector(new GroovyEditorInspector(setupGroovyEditor, "Setup Script", "Script to run before a " + modelTypeName));
        tearDownGroovyEditor = new GroovyEditorComponent(teardownGroovyEditorModel, teardownHelpPath);
        inspectorPanel.addInspector(new GroovyEditorInspector(tearDownGroovyEditor, "TearDown Script", "Script to run after a " + modelTypeName));
    }
}
