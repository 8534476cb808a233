/*
 * Describes one keyed property with its class type and value.
 */
package com.eviware.loadui.api.model;

public interface PropertyDescriptor<Type extends Class>
{
   Type getType();

   String getKey();

   Object getValue();
}
