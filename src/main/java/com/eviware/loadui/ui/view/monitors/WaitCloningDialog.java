package com.eviware.loadui.ui.view.monitors;

import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * Shows that monitors are being cloned into other load tests, while the clone dialog waits.
 */
public class WaitCloningDialog extends JDialog
{
	public WaitCloningDialog()
	{
		super( ( Dialog )null );
		setUndecorated( true );
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate( true );
		progressBar.setBorder( BorderFactory.createEmptyBorder( 16, 16, 16, 16 ) );
		add( progressBar );
		pack();
		setLocationRelativeTo( null );
	}
}
