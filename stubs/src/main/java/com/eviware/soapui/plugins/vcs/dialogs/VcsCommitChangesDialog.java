// Stand-in for the functional-test platform's dialog that commits the chosen changes of a project with a
// message, and pushes them when the project has a remote (no part holds the platform).
package com.eviware.soapui.plugins.vcs.dialogs;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.vcs.CommitResult;
import com.eviware.soapui.plugins.vcs.VcsUpdate;
import com.eviware.soapui.support.UISupport;
import com.welvitro.readyapi.integrations.vcs.git.GitIntegration;

import javax.swing.JTextArea;
import java.awt.BorderLayout;
import java.util.List;

public class VcsCommitChangesDialog extends ChangesDialog {
    private final JTextArea message = new JTextArea(4, 40);

    public VcsCommitChangesDialog(WsdlProjectPro project) {
        super(project, "Commit Changes", "Commit");
        content.add(message, BorderLayout.NORTH);
    }

    @Override
    void perform(List<VcsUpdate> selected) {
        CommitResult result = GitIntegration.INSTANCE.commit(selected, message.getText());
        if (result.getCommitStatus() == CommitResult.CommitStatus.SUCCESSFUL) {
            UISupport.showInfoMessage(result.getResultMessage());
        } else {
            UISupport.showErrorMessage(result.getResultMessage());
        }
    }
}
