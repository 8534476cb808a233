// Stand-in for the functional-test platform's definition step of its wizards (no part holds the
// platform): a WSDL, WADL or Swagger/OpenAPI file or URL, read into a new project that is not yet in
// the workspace.
package com.eviware.soapui.ui.readydialog.steps;

import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.SimpleDialogStep;
import com.welvitro.ready.ui.project.definitions.DefinitionRegistry;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class UploadFileStep extends SimpleDialogStep {
    public enum Definition {
        WSDL, WADL
    }

    private final JComboBox<com.welvitro.ready.ui.project.definitions.Definition> typeBox =
            new JComboBox<>(new DefinitionRegistry().getDefinitions()
                    .toArray(new com.welvitro.ready.ui.project.definitions.Definition[0]));
    private final JTextField locationField = new JTextField(40);
    private Object api;

    public UploadFileStep() {
        super.setLayout(new MigLayout("wrap 3", "8[][grow,fill][]8"));
        add(new JLabel("Definition"));
        add(typeBox, "span 2");
        add(new JLabel("File or URL"));
        add(locationField);
        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                locationField.setText(chooser.getSelectedFile().getPath());
            }
        });
        add(browseButton);
    }

    /** Reads the definition; a location that does not hold one keeps the wizard on this step. */
    @Override
    public boolean actionAfterStep() {
        try {
            api = ((com.welvitro.ready.ui.project.definitions.Definition) typeBox.getSelectedItem())
                    .addApiToProject(new WsdlProjectPro(), locationField.getText().trim());
            return true;
        } catch (Exception e) {
            UISupport.showErrorMessage(e.getMessage());
            return false;
        }
    }

    public Definition getDefinitionType() {
        return api instanceof WsdlInterface ? Definition.WSDL : api instanceof RestService ? Definition.WADL : null;
    }

    public WsdlInterface[] getInterfaces() {
        return api instanceof WsdlInterface ? new WsdlInterface[] { (WsdlInterface) api } : new WsdlInterface[0];
    }

    public RestService getRestService() {
        return api instanceof RestService ? (RestService) api : null;
    }
}
