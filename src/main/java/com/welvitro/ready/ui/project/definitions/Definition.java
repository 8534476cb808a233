package com.welvitro.ready.ui.project.definitions;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * One kind of API definition: how the import dialog offers it and how it is added to a project.
 */
public abstract class Definition {
    private final DefinitionType definitionType;
    private final String fileType;
    private final String[] extensions;

    protected Definition(DefinitionType definitionType, String fileType, String... extensions) {
        this.definitionType = definitionType;
        this.fileType = fileType;
        this.extensions = extensions;
    }

    /**
     * Adds the API that the definition at the path or URL describes, and returns it.
     */
    public abstract ModelItem addApiToProject(WsdlProject project, String url) throws Exception;

    public DefinitionType getDefinitionType() {
        return definitionType;
    }

    /**
     * The definition's import options; these definitions have none.
     */
    public JComponent getOptionsPanel(String settingsPrefix, int index) {
        return new JPanel();
    }

    public void save(String settingsPrefix) {
    }

    public String getSupportedDefinitions() {
        return definitionType.getName();
    }

    public String getOpenDialogTitle() {
        return "Select " + definitionType.getName() + " definition";
    }

    public String getOpenDialogFileType() {
        return fileType;
    }

    public String[] getOpenDialogExtensions() {
        return extensions;
    }

    @Override
    public String toString() {
        return definitionType.getName();
    }
}
