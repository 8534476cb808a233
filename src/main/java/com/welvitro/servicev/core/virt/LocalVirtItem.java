package com.welvitro.servicev.core.virt;

import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.eviware.soapui.support.TimeUtils;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIHttpVirt;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.MutableAssertionSummaryContainer;

import java.util.Collections;
import java.util.Map;

/**
 * A virt of an open project, run by the local engine on this machine; its figures come from its
 * runner while it runs.
 */
public class LocalVirtItem implements VirtItem {

    private final SoapUIHttpVirt<?> virt;
    private String time = TimeUtils.formatTimeDuration(0, 0);

    public LocalVirtItem(SoapUIHttpVirt<?> virt) {
        this.virt = virt;
    }

    public SoapUIHttpVirt<?> getVirt() {
        return virt;
    }

    private AbstractHttpMockService getMockService() {
        return virt.getGenericMockService();
    }

    @Override
    public String getTitle() {
        return virt.getName();
    }

    /** The title is the mock service's name, which is edited in the project. */
    @Override
    public boolean isTitleEditable() {
        return false;
    }

    @Override
    public void setTitle(String title) {
        throw new UnsupportedOperationException("A local virt is renamed in its project");
    }

    @Override
    public boolean isRunning() {
        VirtRunner runner = virt.getVirtRunner();
        return runner != null && runner.isRunning();
    }

    @Override
    public long getStartTime() {
        return virt.getVirtRunner() == null ? 0 : virt.getVirtRunner().getLastStartedTime();
    }

    @Override
    public String getTime() {
        return time;
    }

    @Override
    public long getReceived() {
        return virt.getVirtRunner() == null ? 0 : virt.getVirtRunner().getRequestCounter();
    }

    @Override
    public long getSent() {
        return virt.getVirtRunner() == null ? 0 : virt.getVirtRunner().getResponseCounter();
    }

    /** The local engine answers every request, a failed dispatch with a fault, so it counts no errors. */
    @Override
    public long getErrors() {
        return 0;
    }

    @Override
    public String getVirtID() {
        return virt.getVirtID();
    }

    @Override
    public int getPort() {
        return getMockService().getPort();
    }

    @Override
    public boolean isHttpSecure() {
        return false;
    }

    @Override
    public String getPath() {
        return getMockService().getPath();
    }

    @Override
    public String getLocation() {
        return "http://localhost:" + getPort() + getPath();
    }

    @Override
    public AssertionSummaryContainer getVirtAssertionsSummary() {
        VirtRunner runner = virt.getVirtRunner();
        return runner == null ? new MutableAssertionSummaryContainer() : runner.getVirtAssertionsSummary();
    }

    /** A local item is always read from its own virt, so another item has nothing to give it. */
    @Override
    public void updateFrom(VirtItem virtItem) {
    }

    @Override
    public void updateTime() {
        time = isRunning() ? TimeUtils.formatTimeDuration(getStartTime(), System.currentTimeMillis())
                : TimeUtils.formatTimeDuration(0, 0);
    }

    @Override
    public Map<String, DataSourceStatus> getDataSourceStatuses() {
        return Collections.emptyMap();
    }

    /** The item holds nothing beyond its virt, which its project keeps. */
    @Override
    public void release() {
    }
}
