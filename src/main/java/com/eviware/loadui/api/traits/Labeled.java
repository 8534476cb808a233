package com.eviware.loadui.api.traits;

import java.util.Comparator;

import javax.annotation.Nonnull;

/**
 * Trait for objects that have a label.
 */
public interface Labeled
{
	/**
	 * Fired when the label of a Labeled has changed.
	 */
	public static final String LABEL = Labeled.class.getSimpleName() + "@label";

	/**
	 * Orders by label with String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha".
	 * A null label throws NullPointerException.
	 */
	public static final Comparator<Labeled> COMPARE_BY_LABEL = new Comparator<Labeled>()
	{
		@Override
		public int compare( Labeled o1, Labeled o2 )
		{
			return o1.getLabel().compareTo( o2.getLabel() );
		}
	};

	/**
	 * @return The label of this element.
	 */
	public String getLabel();

	public interface Mutable extends Labeled
	{
		/**
		 * Sets a new label for this object.
		 */
		public void setLabel( @Nonnull String label );
	}
}
