package com.welvitro.servicev.core.model;

/**
 * Answer of the virt server to a redeployment: the deployment as it stands with its new content.
 */
public class VirtUpdateSummary {

    private DeploymentSummary deploymentSummary;

    protected VirtUpdateSummary() {
    }

    public VirtUpdateSummary(DeploymentSummary deploymentSummary) {
        this.deploymentSummary = deploymentSummary;
    }

    public DeploymentSummary getDeploymentSummary() {
        return deploymentSummary;
    }
}
