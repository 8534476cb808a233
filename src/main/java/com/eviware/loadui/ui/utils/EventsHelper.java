package com.eviware.loadui.ui.utils;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Passes mouse events of a part of a view on to the view that holds it.
 */
public class EventsHelper
{
	/**
	 * Hands the event to the component's parent, in the parent's coordinates; nothing without a
	 * parent.
	 */
	public static void dispatchMoseEventToParent( Component component, MouseEvent e )
	{
		Component parent = component.getParent();
		if( parent != null )
			parent.dispatchEvent( SwingUtilities.convertMouseEvent( component, e, parent ) );
	}
}
