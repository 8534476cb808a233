package com.eviware.loadui.ui.utils;

import com.eviware.soapui.support.UISupport;

import javax.swing.SwingUtilities;

/**
 * Shows a message from any thread: the dialog opens on the Swing thread.
 */
public final class ForceShowErrorDialogHelper
{
	private ForceShowErrorDialogHelper()
	{
	}

	public static void forceShowInfoMessage( String message, String title )
	{
		SwingUtilities.invokeLater( () -> UISupport.showInfoMessage( message, title ) );
	}
}
