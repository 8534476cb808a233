/*
 * A tag's name paired with its usage count, serialized with the JSON fields "name" and "count".
 */
package com.welvitro.servicev.core.model;

import javax.validation.constraints.NotNull;

import org.codehaus.jackson.annotate.JsonProperty;

public class DeploymentTagUsage {

    @NotNull
    @JsonProperty("name")
    private String name;
    @JsonProperty("count")
    private int count;

    /**
     * No-arg constructor used for deserialization.
     */
    protected DeploymentTagUsage() {}

    public DeploymentTagUsage(DeploymentTag tag, int count) {
        this.name = tag.getName();
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

}
