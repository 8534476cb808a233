// Stand-in for the functional-test platform's dialog that discards the chosen changes of a project and
// reloads it (no part holds the platform).
package com.eviware.soapui.plugins.vcs.dialogs;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.vcs.VcsUpdate;
import com.welvitro.readyapi.integrations.vcs.git.GitIntegration;

import java.util.List;

public class VcsDiscardChangesDialog extends ChangesDialog {
    public VcsDiscardChangesDialog(WsdlProjectPro project) {
        super(project, "Discard Changes", "Discard");
    }

    @Override
    void perform(List<VcsUpdate> selected) {
        GitIntegration.INSTANCE.revert(selected);
        try {
            project.reload();
        } catch (Exception e) {
            throw new IllegalStateException("Could not reload " + project.getName() + ": " + e.getMessage(), e);
        }
    }
}
