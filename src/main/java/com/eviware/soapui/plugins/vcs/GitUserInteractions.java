package com.eviware.soapui.plugins.vcs;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.vcs.dialogs.SelectGitProfileDialog;
import com.eviware.soapui.plugins.vcs.dialogs.SelectGitRepositoryDialog;

import javax.annotation.Nullable;

/**
 * GitUserInteractions
 * <P>
 * Holds various GUI operations for Git plugin.
 *
 */
public class GitUserInteractions {

    /**
     * {@link Handler} is used by {@link #getRepositoryInfoFromUser(WsdlProjectPro)} to select specific implementation of
     * interactions with user
     */
    public interface Handler {
        GitRepositoryInfo getRepositoryInfoFromUser(WsdlProjectPro project);
    }

    /*
     * Current handler, replaceable within the package
     */
    private static Handler handler = new DefaultHandler();

    /**
     * Delegates to whichever handler is current. With the default handler the result is null when
     * the user backs out of either dialog.
     */
    public static GitRepositoryInfo getRepositoryInfoFromUser(WsdlProjectPro project) {

        return handler.getRepositoryInfoFromUser(project);
    }

    /*
     * Default implementation, actual interactions goes here
     */
    private static class DefaultHandler implements Handler {

        /**
         * Asks user for profile and repository
         *
         * @param project the project to share
         * @return null if any of user responds is negative
         */
        @Nullable
        @Override
        public GitRepositoryInfo getRepositoryInfoFromUser(WsdlProjectPro project) {

            GitRepositoryInfo info = new GitRepositoryInfo();

            if (!SelectGitProfileDialog.selectProfileForShare(info, project)) {
                return null;
            }

            // The profile dialog can return true and still leave no credentials in info; that case
            // ends the flow as if the user had cancelled.
            if (info.getCredentials() == null) {
                return null;
            }

            // Asked last, so the repository dialog only opens once a profile with credentials is
            // chosen.
            if (!SelectGitRepositoryDialog.selectRepository(info)) {
                return null;
            }
            return info;
        }

    }

    /**
     * Replaces the handler for every later call in the whole process, not just for one project.
     */
    static void setHandler(Handler handler) {
        GitUserInteractions.handler = handler;
    }

    static Handler getHandler() {
        return handler;
    }

}
