// Stand-in for the functional-test platform's choice of the git account a project is shared with: asks
// for the account's access token (no part holds the platform).
package com.eviware.soapui.plugins.vcs.dialogs;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.vcs.GitRepositoryInfo;
import com.eviware.soapui.support.UISupport;
import com.welvitro.readyapi.integrations.vcs.git.auth.Credentials;

public class SelectGitProfileDialog {
    /** False when the user cancels. */
    public static boolean selectProfileForShare(GitRepositoryInfo info, WsdlProjectPro project) {
        String token = UISupport.prompt("Access token of the git account to share " + project.getName() + " with",
                "Select Git Account", "");
        if (token == null) {
            return false;
        }
        info.setCredentials(new Credentials("git", null, token));
        return true;
    }
}
