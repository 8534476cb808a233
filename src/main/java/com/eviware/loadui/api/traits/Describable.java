package com.eviware.loadui.api.traits;

import javax.annotation.Nonnull;

/**
 * Trait for objects with a long and a short description; DESCRIPTION is the event fired when the
 * description changes.
 */
public interface Describable
{
	/**
	 * Fired when the description of a Describable changes.
	 */
	public static final String DESCRIPTION = Describable.class.getSimpleName() + "@description";

	/**
	 * @return The description of this element.
	 */
	public String getDescription();

	/**
	 * @return The short description of this element.
	 */
	public String getShortDescription();

	/**
	 * Writable variant; callers must pass a non-null description.
	 */
	public interface Mutable extends Describable
	{
		/**
		 * Sets a new description for this object.
		 */
		public void setDescription( @Nonnull String description );
	}
}
