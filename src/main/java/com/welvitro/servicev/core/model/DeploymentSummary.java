/*
 * Ties a deployment ID and content type to the RemoteVirtState that holds a virt's counters,
 * assertion results and data source statuses. The request, response, assertion, data source and
 * name updates are all forwarded to that state object. The Virt reference is excluded from JSON
 * and may be null.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javax.annotation.Nullable;

public class DeploymentSummary {

    private final String deploymentID;
    private String contentType;
    private RemoteVirtState virtItem;
    @JsonIgnore
    private Virt virt;

    public DeploymentSummary() {
        // This constructor leaves virtItem null and there is no setter for it, so every method
        // that forwards to virtItem throws NullPointerException on such an instance.
        deploymentID = "-----";
    }

    public DeploymentSummary(RemoteVirtState virtItem, String contentType, String deploymentID) {
        this.virtItem = virtItem;
        this.contentType = contentType;
        this.deploymentID = deploymentID;
    }

    public void setVirt(Virt virt) {
        this.virt = virt;
    }

    @Nullable
    public Virt getVirt() {
        return virt;
    }

    public RemoteVirtState getVirtItem() {
        return virtItem;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDeploymentID() {
        return deploymentID;
    }

    public void setName(String name) {
        // Renaming changes the title that addAssertionResults later uses to label results.
        virtItem.setTitle(name);
    }

    public void addAssertionResults(List<VirtAssertionResult> assertionsResults) {
        // Each call counts one sent response and then files the results under the virt's current
        // title.
        virtItem.addResponse();
        virtItem.getVirtAssertionsSummary().addAssertionResults(virtItem.getTitle(), assertionsResults);
    }

    public void clearAssertionResults() {
        virtItem.getVirtAssertionsSummary().clear();
    }

    public void logRequest() {
        virtItem.addRequest();
    }

    public void addDataSourceStatus(DataSourceStatus dataSourceStatus) {
        virtItem.addDataSourceStatus(dataSourceStatus);
    }

}
