/*
 * Gives a monitor its surroundings: the monitor itself, its descriptor and server, and the monitor
 * variables it creates, lists, removes or clears, while also firing events as an EventFirer.
 */
package com.eviware.loadui.pro.api.monitoring;

import com.eviware.loadui.api.events.EventFirer;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface MonitorContext extends EventFirer {

    Monitor getMonitor();

    void setMonitor( Monitor monitor );

    @Nonnull
    MonitorDescriptor<?> getDescriptor();

    @Nonnull
    ServerItem getServer();

    /**
     * Categories may be null; the types map ties each key to the Number subclass of its values.
     */
    @Nonnull
    MonitorVariable createMonitorVariable( @Nonnull String name, @Nonnull Map<String, Class<? extends Number>> types,
            @Nullable Set<String> categories );

    @Nonnull
    MonitorVariable createMonitorVariable( @Nonnull String name, @Nonnull Map<String, Class<? extends Number>> types );

    @Nonnull
    Collection<MonitorVariable> getMonitorVariables();

    void removeMonitorVariable( @Nonnull MonitorVariable monitorVariable );

    void clearMonitorVariables();

    boolean getNeedDefaultStatistics();
}
