// Stand-in for the functional-test platform's inspector of a Groovy script editor (no part holds the
// platform).
package com.eviware.soapui.support.components;

public class GroovyEditorInspector extends JComponentInspector<GroovyEditorComponent> {
    public GroovyEditorInspector(GroovyEditorComponent editor, String title, String description) {
        super(editor, title, description, true);
    }

    @Override
    public void release() {
        getComponent().release();
    }
}
