// For the quick-create wizards.
package com.welvitro.ready.ui;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.project.definitions.Definition;
import com.welvitro.ready.ui.project.definitions.DefinitionRegistry;
import com.welvitro.ready.ui.project.definitions.DefinitionType;

import java.awt.Component;
import java.io.File;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard step that takes an API description (a file or a URL) and adds its API to a new project
 * named after it: a WSDL or WADL is imported, another location is read as a Swagger/OpenAPI document;
 * the project and its API are passed on in the wizard context ("project", "__IMPORTED_APIS").
 */
public class ImportDefinitionPanel extends WizardStepPanel {
    private final JTextField definitionField = new JTextField(40);

    public ImportDefinitionPanel() {
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Import API definition";
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new MigLayout("wrap 2, fillx", "[grow,fill][]"));
        panel.add(createHeaderLabel("Enter the location of an API definition (file or URL):"), "span");
        panel.add(definitionField);
        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                definitionField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        panel.add(browseButton);
        return panel;
    }

    @Override
    public boolean proceed() {
        String location = definitionField.getText().trim();
        if (location.isEmpty()) {
            UISupport.showErrorMessage("Enter the location of an API definition.");
            return false;
        }
        String name = new File(location.replaceAll("[?#].*$", "")).getName().replaceAll("\\.[^.]*$", "");
        WsdlProject project = null;
        try {
            project = ((WorkspaceImpl) SoapUI.getWorkspace()).createProject(name, null);
            getContext().put("project", project);
            getContext().put("__IMPORTED_APIS", Collections.singletonList(getDefinition(location).addApiToProject(project, location)));
            return true;
        } catch (Exception e) {
            // A failed step leaves the workspace as it was.
            if (project != null) {
                SoapUI.getWorkspace().removeProject(project);
            }
            UISupport.showErrorMessage(e);
            return false;
        }
    }

    /** The definition (WSDL, WADL, Swagger/OpenAPI) whose extension the location has, as a file or a "?wsdl" URL; else Swagger/OpenAPI. */
    private static Definition getDefinition(String location) {
        DefinitionRegistry registry = new DefinitionRegistry();
        for (Definition definition : registry.getDefinitions()) {
            for (String extension : definition.getOpenDialogExtensions()) {
                if (location.toLowerCase().endsWith(extension) || location.toLowerCase().endsWith("?" + extension.substring(1))) {
                    return definition;
                }
            }
        }
        return registry.getDefinition(DefinitionType.SWAGGER.getName());
    }
}
