/*
 * A labeled, describable server addon item with a host kept as a property, a collection of
 * monitors that are created from descriptors and deleted one at a time, and a link to its project.
 */
package com.eviware.loadui.pro.api.monitoring;

import com.eviware.loadui.api.addon.AddonItem;
import com.eviware.loadui.api.model.ModelItem;
import com.eviware.loadui.api.model.ProjectItem;
import com.eviware.loadui.api.model.PropertyHolder;
import com.eviware.loadui.api.property.Property;
import com.eviware.loadui.api.traits.Describable;
import com.eviware.loadui.api.traits.Labeled;

import java.util.Collection;

import javax.annotation.Nonnull;

public interface ServerItem extends AddonItem, PropertyHolder, Labeled.Mutable, Describable.Mutable
{
	public static final String MONITOR = "monitor";

	public static final String LABEL_ATTRIBUTE = "label";

	/**
	 * HOST_PROPERTY and MONITORS use the simple name of ServerItem, but DESCRIPTION_PROPERTY uses
	 * that of ModelItem, giving "ModelItem.description".
	 */
	public static final String HOST_PROPERTY = ServerItem.class.getSimpleName() + ".host";

	public final static String MONITORS = ServerItem.class.getSimpleName() + "@monitors";

	public final static String DESCRIPTION_PROPERTY = ModelItem.class.getSimpleName() + ".description";

	String getHost();

	Property<String> hostProperty();

	void setHost( @Nonnull String host );

	@Nonnull
	Collection<Monitor> getMonitors();

	/**
	 * The returned monitor has the descriptor's own type T, so callers get the specific monitor
	 * class without a cast.
	 */
	@Nonnull
	<T extends Monitor> T createMonitor( MonitorDescriptor<T> monitorDescriptor, boolean enabled );

	void deleteMonitor( @Nonnull Monitor monitor );

	ProjectItem getProject();
}
