package com.eviware.loadui.ui.view.agent;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Base of the controllers that build the panels of the agent dialogs.
 */
public abstract class AbstractAgentController
{
	protected JLabel createGrayLabel( String text )
	{
		JLabel label = new JLabel( text );
		label.setForeground( Color.GRAY );
		return label;
	}
}
