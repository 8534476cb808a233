package com.eviware.loadui.api.traits;

/**
 * Marks an object that can be deleted by calling the method {@link #delete()}.
 */
public interface Deletable
{
	/**
	 * Fired when an object has been deleted.
	 */
	public static final String DELETED = Deletable.class.getSimpleName() + "@deleted";

	/**
	 * Deletes this object.
	 */
	public void delete();
}
