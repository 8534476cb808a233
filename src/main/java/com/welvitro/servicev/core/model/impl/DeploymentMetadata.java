package com.welvitro.servicev.core.model.impl;

/**
 * The editable description of a deployment, sent to the virt server to rename or redescribe it.
 */
public class DeploymentMetadata {

    private String name;
    private String description;

    protected DeploymentMetadata() {
    }

    public DeploymentMetadata(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
