// Stand-in for the functional-test platform's dialog that lists a project's uncommitted changes for
// one action on the chosen ones (no part holds the platform).
package com.eviware.soapui.plugins.vcs.dialogs;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.vcs.VcsUpdate;
import com.eviware.soapui.support.UISupport;
import com.welvitro.readyapi.integrations.vcs.git.GitIntegration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;

abstract class ChangesDialog extends JDialog {
    protected final WsdlProjectPro project;
    protected final JList<VcsUpdate> changes;
    protected final JPanel content = new JPanel(new BorderLayout(5, 5));

    ChangesDialog(WsdlProjectPro project, String title, String actionName) {
        this.project = project;
        setModal(true);
        setTitle(title);
        Collection<VcsUpdate> updates = GitIntegration.INSTANCE.getLocalRepositoryUpdates(project);
        changes = new JList<>(updates.toArray(new VcsUpdate[0]));
        changes.setSelectionInterval(0, updates.size() - 1);
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JScrollPane(changes), BorderLayout.CENTER);
        JButton action = new JButton(actionName);
        action.addActionListener(event -> {
            try {
                perform(changes.getSelectedValuesList());
                dispose();
            } catch (RuntimeException e) {
                UISupport.showErrorMessage(e);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(event -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(action);
        buttons.add(cancel);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        setSize(500, 400);
    }

    abstract void perform(List<VcsUpdate> selected);
}
