// Stand-in for the functional-test platform's repository that a project is shared to: its identifier
// (URL or path) and credentials (no part holds the platform).
package com.eviware.soapui.plugins.vcs;

public class GitRepositoryInfo {
    private String repositoryIdentifier;
    private Object credentials;

    public String getRepositoryIdentifier() {
        return repositoryIdentifier;
    }

    public void setRepositoryIdentifier(String repositoryIdentifier) {
        this.repositoryIdentifier = repositoryIdentifier;
    }

    public Object getCredentials() {
        return credentials;
    }

    public void setCredentials(Object credentials) {
        this.credentials = credentials;
    }
}
