// Stand-in for the functional-test platform's navigator node that groups a project's functional
// tests: its children are the project's test suites (no part holds the platform).
package com.eviware.soapui.model.tree.nodes.support;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;

import javax.swing.ImageIcon;
import java.beans.PropertyChangeListener;
import java.util.List;

public class FunctionalModelItem implements ModelItem {
    private final WsdlProject project;

    public FunctionalModelItem(WsdlProject project) {
        this.project = project;
    }

    public WsdlProject getProject() {
        return project;
    }

    public String getId() {
        return project.getId() + "-functional";
    }

    public String getName() {
        return "Functional Tests";
    }

    public String getDescription() {
        return "The test suites of " + project.getName();
    }

    public ImageIcon getIcon() {
        return project.getIcon();
    }

    public Settings getSettings() {
        return project.getSettings();
    }

    public ModelItem getParent() {
        return project;
    }

    public List<? extends ModelItem> getChildren() {
        return project.getTestSuiteList();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }
}
