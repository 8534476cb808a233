/*
 * Describes one monitor type and builds monitors of class T for it from a context and addon
 * support.
 */
package com.eviware.loadui.pro.api.monitoring;

import com.eviware.loadui.api.addon.AddonItem;
import com.welvitro.load.facade.MonitorType;

import javax.annotation.Nonnull;

public interface MonitorDescriptor<T extends Monitor> {

    @Nonnull
    MonitorType getType();

    @Nonnull
    T create( @Nonnull MonitorContext context, @Nonnull AddonItem.Support addons );
}
