package com.eviware.loadui.api.model;

/**
 * An item of the load model.
 */
public interface ModelItem
{
	String getId();
}
