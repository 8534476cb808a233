/*
 * Creates a monitor of a given type from a context and addon support; unlike
 * MonitorDescriptor.create, the result is not marked non-null.
 */
package com.eviware.loadui.pro.api.monitoring;

import com.eviware.loadui.api.addon.AddonItem;
import com.welvitro.load.facade.MonitorType;

import javax.annotation.Nonnull;

public interface MonitorsFactory {
    public Monitor createMonitor( @Nonnull MonitorType type, @Nonnull MonitorContext context,
            @Nonnull AddonItem.Support addons );
}
