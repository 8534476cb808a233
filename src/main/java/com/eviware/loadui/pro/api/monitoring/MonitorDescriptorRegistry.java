/*
 * Lists the known monitor descriptors and looks one up by monitor type, where a null result means
 * no descriptor matches.
 */
package com.eviware.loadui.pro.api.monitoring;

import com.welvitro.load.facade.MonitorType;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface MonitorDescriptorRegistry
{
	public static final String DESCRIPTORS = MonitorDescriptorRegistry.class.getName() + "@descriptors";

	Collection<MonitorDescriptor<?>> getDescriptors();

	@Nullable
	MonitorDescriptor<?> getDescriptor( @Nonnull MonitorType type );
}
