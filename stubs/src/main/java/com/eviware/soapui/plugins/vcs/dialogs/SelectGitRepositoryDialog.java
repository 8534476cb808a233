// Stand-in for the functional-test platform's choice of the remote repository a project is shared to
// (no part holds the platform).
package com.eviware.soapui.plugins.vcs.dialogs;

import com.eviware.soapui.plugins.vcs.GitRepositoryInfo;
import com.eviware.soapui.support.UISupport;

public class SelectGitRepositoryDialog {
    /** False when the user cancels or gives no URL. */
    public static boolean selectRepository(GitRepositoryInfo info) {
        String url = UISupport.prompt("URL of the remote repository", "Select Git Repository", "");
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        info.setRepositoryIdentifier(url.trim());
        return true;
    }
}
