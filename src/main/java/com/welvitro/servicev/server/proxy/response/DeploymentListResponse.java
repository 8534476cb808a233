package com.welvitro.servicev.server.proxy.response;

import com.welvitro.servicev.core.model.DeploymentSummary;

import java.util.List;

/**
 * The deployments on a virt server, with how many of them its licence lets run at once.
 */
public class DeploymentListResponse {

    private final int runningVirtsAllowed;
    private final List<DeploymentSummary> deployments;
    private final String expiryInformation;

    public DeploymentListResponse(int runningVirtsAllowed, List<DeploymentSummary> deployments, String expiryInformation) {
        this.runningVirtsAllowed = runningVirtsAllowed;
        this.deployments = deployments;
        this.expiryInformation = expiryInformation;
    }

    public int getRunningVirtsAllowed() {
        return runningVirtsAllowed;
    }

    public List<DeploymentSummary> getDeployments() {
        return deployments;
    }

    public String getExpiryInformation() {
        return expiryInformation;
    }
}
