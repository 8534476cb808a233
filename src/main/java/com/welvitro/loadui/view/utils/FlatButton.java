package com.welvitro.loadui.view.utils;

import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button drawn as its text and icon alone, with no border or background, as on the load screens'
 * toolbars.
 */
public class FlatButton extends JButton
{
	public FlatButton()
	{
		this( null );
	}

	public FlatButton( Action action )
	{
		super( action );
		setBorderPainted( false );
		setContentAreaFilled( false );
		setFocusPainted( false );
		setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
	}
}
