package com.eviware.loadui.ui.view.parts;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.MenuItemUI;

/**
 * The look of an entry of a drop-down selector: the entry's own look, drawn with the panel's
 * background.
 */
public class SelectorMenuItemUI extends MenuItemUI
{
	private final ButtonUI delegate;

	public SelectorMenuItemUI( ButtonUI delegate )
	{
		this.delegate = delegate;
	}

	@Override
	public void installUI( JComponent c )
	{
		delegate.installUI( c );
	}

	@Override
	public void uninstallUI( JComponent c )
	{
		delegate.uninstallUI( c );
	}

	@Override
	public void update( Graphics g, JComponent c )
	{
		g.setColor( c.getBackground() );
		g.fillRect( 0, 0, c.getWidth(), c.getHeight() );
		delegate.paint( g, c );
	}

	@Override
	public Dimension getPreferredSize( JComponent c )
	{
		return delegate.getPreferredSize( c );
	}
}
