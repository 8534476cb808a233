package com.welvitro.ready.security.view.starterpage;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.ClassicModuleGui;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.welvitro.ready.security.actions.NewSecurityTestAction;
import com.welvitro.ready.ui.SelectedModelItemProvider;

import javax.swing.SwingUtilities;

/**
 * The security starter page's buttons: a new security test of the selected project, else of the
 * workspace's first one.
 */
@JsAccessible
public class SecurityModuleButtonCallback {
    public static final String CALLBACK = "buttonCallback";
    private final Workspace workspace;
    private final ClassicModuleGui moduleGui;
    private final NewSecurityTestAction newSecurityTestAction;

    public SecurityModuleButtonCallback(Workspace workspace, ClassicModuleGui moduleGui, NewSecurityTestAction newSecurityTestAction) {
        this.workspace = workspace;
        this.moduleGui = moduleGui;
        this.newSecurityTestAction = newSecurityTestAction;
    }

    public void createNewSecurityTest() {
        Object selected = SelectedModelItemProvider.getInstance().getSelectedModelItem();
        Object project = selected instanceof WsdlProject ? selected
                : workspace.getProjectCount() > 0 ? workspace.getProjectAt(0) : null;
        if (project != null) {
            SwingUtilities.invokeLater(() -> newSecurityTestAction.perform((WsdlProject) project, null));
        }
    }
}
