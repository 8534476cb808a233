// Stand-in for the functional-test platform's form laid out as a list of rows (no part holds the
// platform).
package com.eviware.soapui.support.components;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.LayoutManager;
import java.util.Arrays;
import java.util.List;

public class ListStyleForm extends SimpleForm {

    public ListStyleForm() {
    }

    public ListStyleForm(LayoutManager layout) {
        getPanel().setLayout(layout);
    }

    public void addComponent(JComponent component) {
        getPanel().add(component);
    }

    public List<Component> getPanelComponents() {
        return Arrays.asList(getPanel().getComponents());
    }
}
