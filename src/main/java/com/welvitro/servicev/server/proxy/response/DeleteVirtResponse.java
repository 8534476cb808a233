package com.welvitro.servicev.server.proxy.response;

/**
 * Outcome of undeploying a virt: success, or the reason it failed.
 */
public class DeleteVirtResponse {

    private final String failureMessage;

    private DeleteVirtResponse(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    public static DeleteVirtResponse successfulResponse() {
        return new DeleteVirtResponse(null);
    }

    public static DeleteVirtResponse failure(String failureMessage) {
        return new DeleteVirtResponse(failureMessage);
    }

    public boolean isSuccessful() {
        return failureMessage == null;
    }

    public String getFailureMessage() {
        return failureMessage;
    }
}
