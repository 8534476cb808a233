// Stand-in for the functional-test platform's change of one file of a project's repository (no part holds the platform).
package com.eviware.soapui.plugins.vcs;

import java.io.File;

public class VcsUpdate {
    public enum VcsUpdateType {
        ADDED, MODIFIED, DELETED
    }

    private final File repositoryDirectory;
    private final String relativePath;
    private final VcsUpdateType type;

    public VcsUpdate(File repositoryDirectory, String relativePath, VcsUpdateType type) {
        this.repositoryDirectory = repositoryDirectory;
        this.relativePath = relativePath;
        this.type = type;
    }

    public File getRepositoryDirectory() {
        return repositoryDirectory;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public VcsUpdateType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " " + relativePath;
    }
}
