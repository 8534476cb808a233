package com.welvitro.servicev.core.model;

import java.util.Objects;

/**
 * A tag that groups deployments on the virt server; JSON {"name": ...}.
 */
public class DeploymentTag {

    private String name;

    protected DeploymentTag() {
    }

    public DeploymentTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeploymentTag && Objects.equals(name, ((DeploymentTag) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
