// Stand-in for the functional-test platform's repository that a project is shared to: its identifier
// (URL or path) and credentials (no part holds the platform).
package com.eviware.soapui.plugins.vcs;

import com.welvitro.readyapi.integrations.vcs.git.auth.Credentials;

public class GitRepositoryInfo {
    private String repositoryIdentifier;
    private Credentials credentials;

    public String getRepositoryIdentifier() {
        return repositoryIdentifier;
    }

    public void setRepositoryIdentifier(String repositoryIdentifier) {
        this.repositoryIdentifier = repositoryIdentifier;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }
}
