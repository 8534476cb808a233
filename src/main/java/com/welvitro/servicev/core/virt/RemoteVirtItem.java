package com.welvitro.servicev.core.virt;

import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.VirtItem;

import java.net.URI;
import java.util.Map;

/**
 * A virt deployed on a virt server, as the server last reported it.
 */
public class RemoteVirtItem implements VirtItem {

    private final String deploymentId;
    private final String name;
    private final String serverUrl;
    private volatile RemoteVirtState state;
    private String time;

    public RemoteVirtItem(RemoteVirtState state, String deploymentId, String name, String serverUrl) {
        this.state = state;
        this.deploymentId = deploymentId;
        this.name = name;
        this.serverUrl = serverUrl;
        this.time = state.getTime();
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void updateFrom(RemoteVirtState state) {
        this.state = state;
        updateTime();
    }

    @Override
    public void updateFrom(VirtItem virtItem) {
        if (virtItem instanceof RemoteVirtItem) {
            updateFrom(((RemoteVirtItem) virtItem).state);
        }
    }

    @Override
    public String getTitle() {
        return state.getTitle() == null ? name : state.getTitle();
    }

    @Override
    public boolean isTitleEditable() {
        return true;
    }

    /** Changes the title shown here; the server learns it through the deployment's metadata. */
    @Override
    public void setTitle(String title) {
        state.setTitle(title);
    }

    @Override
    public boolean isRunning() {
        return state.isRunning();
    }

    @Override
    public long getStartTime() {
        return state.getStartTime();
    }

    @Override
    public String getTime() {
        return time;
    }

    @Override
    public long getReceived() {
        return state.getReceived();
    }

    @Override
    public long getSent() {
        return state.getSent();
    }

    @Override
    public long getErrors() {
        return state.getErrors();
    }

    @Override
    public String getVirtID() {
        return state.getVirtID();
    }

    @Override
    public int getPort() {
        return URI.create(serverUrl).getPort();
    }

    @Override
    public boolean isHttpSecure() {
        return serverUrl.startsWith("https:");
    }

    @Override
    public String getPath() {
        return URI.create(serverUrl).getPath();
    }

    @Override
    public String getLocation() {
        return serverUrl;
    }

    @Override
    public AssertionSummaryContainer getVirtAssertionsSummary() {
        return state.getVirtAssertionsSummary();
    }

    @Override
    public void updateTime() {
        time = state.getTime();
    }

    @Override
    public Map<String, DataSourceStatus> getDataSourceStatuses() {
        return state.getDataSourceStatuses();
    }

    /** The state is the server's; nothing is held here. */
    @Override
    public void release() {
    }
}
