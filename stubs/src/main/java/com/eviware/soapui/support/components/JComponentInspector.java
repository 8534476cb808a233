// Stand-in for the functional-test platform's inspector that shows a component (no part holds the
// platform).
package com.eviware.soapui.support.components;

import javax.swing.JComponent;

public class JComponentInspector<T extends JComponent> implements Inspector {
    private final T component;
    private final String title;
    private final String description;

    public JComponentInspector(T component, String title, String description, boolean enabled) {
        this.component = component;
        this.title = title;
        this.description = description;
        component.setEnabled(enabled);
    }

    public T getComponent() {
        return component;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void release() {
    }
}
