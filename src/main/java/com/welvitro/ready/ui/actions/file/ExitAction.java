package com.welvitro.ready.ui.actions.file;

import com.eviware.soapui.impl.wsdl.WsdlProject.SaveStatus;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.ReadyApiMain;
import com.welvitro.ready.ui.ReadyApiUi;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Ends the desktop program; the main window's close button runs it too. As the licence manager's
 * exit does, it first saves the settings and the workspace, with the projects when the user wants.
 */
@Singleton
public class ExitAction extends AbstractAction {
    private final Provider<ReadyApiUi> readyApiUi;

    @Inject
    public ExitAction(Provider<ReadyApiUi> readyApiUi) {
        super("Exit");
        this.readyApiUi = readyApiUi;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        Boolean saveProjects = workspace.getProjectCount() == 0 ? Boolean.FALSE
                : UISupport.confirmOrCancel("Save all your projects before exiting?", "Exit");
        if (saveProjects == null || workspace.save(!saveProjects) == SaveStatus.CANCELLED) {
            return;
        }
        // The next start opens this workspace again.
        ApplicationEnvironment.getSettings().setString(ReadyApiMain.WORKSPACE_SETTING, workspace.getPath());
        ApplicationEnvironment.saveSettings();
        readyApiUi.get().shutdown(false);
    }
}
