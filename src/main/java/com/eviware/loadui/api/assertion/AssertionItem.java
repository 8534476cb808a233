package com.eviware.loadui.api.assertion;

/**
 * An assertion on a value of the given type.
 */
public interface AssertionItem<T>
{
	String getId();
}
