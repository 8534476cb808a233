// Stand-in for the functional-test platform's dialog that switches a project to another local branch and
// reloads it (no part holds the platform).
package com.eviware.soapui.plugins.vcs.dialogs;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.vcs.VcsBranch;
import com.eviware.soapui.support.UISupport;
import com.welvitro.readyapi.integrations.vcs.git.GitIntegration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class VcsBranchSelectionDialog extends JDialog {
    public VcsBranchSelectionDialog(WsdlProjectPro project) {
        setModal(true);
        setTitle("Switch Branch");
        JComboBox<VcsBranch> branches = new JComboBox<>(GitIntegration.INSTANCE.getBranchList(project).toArray(new VcsBranch[0]));
        JButton switchButton = new JButton("Switch");
        switchButton.addActionListener(event -> {
            VcsBranch branch = (VcsBranch) branches.getSelectedItem();
            try {
                if (branch != null && GitIntegration.INSTANCE.switchBranch(project, branch)) {
                    project.reload();
                    dispose();
                } else {
                    UISupport.showErrorMessage("Could not switch to " + branch);
                }
            } catch (Exception e) {
                UISupport.showErrorMessage(e);
            }
        });
        JPanel panel = new JPanel();
        panel.add(branches);
        panel.add(switchButton);
        setContentPane(panel);
        pack();
    }
}
