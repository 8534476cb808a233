// Stand-in for the functional-test platform's new-project wizard (no part holds the platform): the
// branching dialog whose branches make the new project's content in the workspace.
package com.eviware.soapui.ui.readydialog;

import com.eviware.soapui.model.workspace.Workspace;

public class NewProjectWizardDialog extends BranchingDialog {
    public NewProjectWizardDialog(Workspace workspace, String title, String description, String helpLinkText,
                                  String helpUrl) {
        super(title, description, helpLinkText, helpUrl);
    }
}
