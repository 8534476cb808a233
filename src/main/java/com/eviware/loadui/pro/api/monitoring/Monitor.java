/*
 * Declares a monitor that is an addon item and a holder of statistics, attributes and properties,
 * known by its type, server host and names, with hooks run before a test starts and after it
 * stops, hooks for connecting, testing, updating and disconnecting, and info, warning and error
 * messages.
 */
package com.eviware.loadui.pro.api.monitoring;

import com.eviware.loadui.api.addon.AddonItem;
import com.eviware.loadui.api.model.AttributeHolder;
import com.eviware.loadui.api.model.PropertyHolder;
import com.eviware.loadui.api.statistics.StatisticHolder;
import com.welvitro.load.facade.MonitorType;

import javax.annotation.Nonnull;

public interface Monitor extends AddonItem, StatisticHolder, AttributeHolder, PropertyHolder {
    public static final String TYPE = "_type";

    MonitorType getType();

    @Nonnull
    String getServerHost();

    @Nonnull
    String getBaseName();

    String getName();

    void setName(String name);

    String getModuleName();

    boolean testConnection();

    // State operations, to be implemented by the monitor specific class
    void beforeStartTest();

    void afterStopTest();

    /**
     * The on hooks may throw any Exception, so whatever calls them has to handle a failed connect,
     * test, update or disconnect.
     */
    void onConnect() throws Exception;

    void onTestConnection() throws Exception;

    void onUpdate() throws Exception;

    void onDisconnect() throws Exception;

    String getInfoMessage();

    String getWarningMessage();

    String getErrorMessage();

}
