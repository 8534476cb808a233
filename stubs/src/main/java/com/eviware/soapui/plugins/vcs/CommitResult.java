// Stand-in for the functional-test platform's result of a commit (no part holds the platform).
package com.eviware.soapui.plugins.vcs;

public class CommitResult {
    public enum CommitStatus {
        SUCCESSFUL, PARTIAL, FAILED
    }

    private final CommitStatus commitStatus;
    private final String resultMessage;

    public CommitResult(CommitStatus commitStatus, String resultMessage) {
        this.commitStatus = commitStatus;
        this.resultMessage = resultMessage;
    }

    public CommitStatus getCommitStatus() {
        return commitStatus;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
