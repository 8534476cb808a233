/*
 * Describes a scenario by label, follow flag, component blueprints, and property descriptors
 * looked up by key.
 */
package com.eviware.loadui.api.model;

import java.util.List;

public interface ScenarioBlueprint
{
   boolean shouldFollow();

   String getLabel();

   List<ComponentBlueprint> getComponents();

   List<PropertyDescriptor> getProperties();

   PropertyDescriptor getProperty( String key );
}
