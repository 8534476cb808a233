// Stand-in for the functional-test platform's URL step of its wizards (no part holds the platform):
// the URL rows of 004's URLSetupPanelBase, each with its HTTP method.
package com.eviware.soapui.ui.readydialog.steps;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.ui.readydialog.SimpleDialogStep;
import com.eviware.soapui.ui.readydialog.wizardpanels.URISetupPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class URISetupStep extends SimpleDialogStep {
    private final URISetupPanel panel = new URISetupPanel();

    public URISetupStep() {
        super.setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    /** Goes on when at least one URL is filled in. */
    @Override
    public boolean actionAfterStep() {
        return panel.proceed();
    }

    @SuppressWarnings("unchecked")
    public List<JTextField> getURIs() {
        return (List<JTextField>) panel.getContext().get("URLs");
    }

    @SuppressWarnings("unchecked")
    public List<JComboBox<RestRequestInterface.HttpMethod>> getMethods() {
        return (List<JComboBox<RestRequestInterface.HttpMethod>>) panel.getContext().get("Methods");
    }
}
