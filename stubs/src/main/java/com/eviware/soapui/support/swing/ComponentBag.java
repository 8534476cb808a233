// Stand-in for the functional-test platform's group of components enabled and disabled together (no
// part holds the platform).
package com.eviware.soapui.support.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ComponentBag {
    private final List<JComponent> components = new ArrayList<>();

    public void add(JComponent component) {
        components.add(component);
    }

    public void setEnabled(boolean enabled) {
        components.forEach(component -> component.setEnabled(enabled));
    }
}
