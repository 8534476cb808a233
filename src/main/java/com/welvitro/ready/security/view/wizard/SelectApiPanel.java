// For the quick-create wizards.
package com.welvitro.ready.security.view.wizard;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.project.Project;
import com.welvitro.ready.ui.WizardStepPanel;

import java.awt.Component;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard step that picks an API of a workspace project; it and its project are passed on in the
 * wizard context ("__IMPORTED_APIS", "project").
 */
public class SelectApiPanel extends WizardStepPanel {
    private final JList<Interface> apiList = new JList<>(new DefaultListModel<>());

    public SelectApiPanel() {
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Select an API";
    }

    @Override
    protected Component build() {
        DefaultListModel<Interface> model = (DefaultListModel<Interface>) apiList.getModel();
        for (Project project : SoapUI.getWorkspace().getProjectList()) {
            for (Interface iface : project.getInterfaceList()) {
                model.addElement(iface);
            }
        }
        apiList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        apiList.addListSelectionListener(e -> setReadyToProceed(apiList.getSelectedValue() != null));
        JPanel panel = new JPanel(new MigLayout("wrap, fill", "[grow,fill]", "[][grow,fill]"));
        panel.add(createHeaderLabel("Select an API from an existing project:"));
        panel.add(new JScrollPane(apiList));
        setReadyToProceed(false);
        return panel;
    }

    @Override
    public boolean proceed() {
        Interface api = apiList.getSelectedValue();
        getContext().put("project", api.getProject());
        getContext().put("__IMPORTED_APIS", Collections.singletonList(api));
        return true;
    }
}
