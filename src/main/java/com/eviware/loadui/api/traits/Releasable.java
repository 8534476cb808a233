package com.eviware.loadui.api.traits;

import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * This trait expresses a model object having something that needs to be cleaned when it's not used anymore.
 */
public interface Releasable
{
	/**
	 * Fired when an object has been released.
	 */
	public static final String RELEASED = Releasable.class.getSimpleName() + "@released";

	/**
	 * Releases the resources held by the object implementing this interface.
	 */
	@OverridingMethodsMustInvokeSuper
	public void release();
}
