// Stand-in for the functional-test platform's inspector that focuses one of its components when
// shown (no part holds the platform).
package com.eviware.soapui.support.components;

import javax.swing.JComponent;

public class JFocusableComponentInspector<T extends JComponent> extends JComponentInspector<T> {
    private final JComponent focusComponent;

    public JFocusableComponentInspector(T component, JComponent focusComponent, String title, String description, boolean enabled) {
        super(component, title, description, enabled);
        this.focusComponent = focusComponent;
    }

    public JFocusableComponentInspector(T component, String title, String description, boolean enabled) {
        this(component, component, title, description, enabled);
    }

    public JComponent getFocusComponent() {
        return focusComponent;
    }
}
