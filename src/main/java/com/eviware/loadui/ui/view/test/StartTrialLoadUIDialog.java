/*
 * Shows a small dialog with two lines of text and a single button, and this dialog is opened when
 * the license check for adding an agent fails. Clicking the button looks up the named license
 * service. If that service and its licensed module both exist, it asks LicenseUtil to try to
 * obtain a license, passing this dialog's title. The dialog closes after every click, whether or
 * not a license attempt was made.
 */
package com.eviware.loadui.ui.view.test;

import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.ui.readydialog.components.ReadyApiSelectButton;
import com.google.inject.name.Names;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class StartTrialLoadUIDialog extends ReadyApiBaseDialog
{
	private static final MessageSupport messages = MessageSupport.getMessages( StartTrialLoadUIDialog.class );

	public StartTrialLoadUIDialog()
	{
		// A fixed 300 by 200 size; unlike the other dialog, it is not scaled for the screen.
		super( messages.get( "StartTrialLoadUIDialog.title" ), new Dimension( 300, 200 ) );
	}

	public JComponent buildContent()
	{
		// One centred column with 20-pixel side margins, where each label and the button take
		// their own row.
		JPanel rootPanel = new JPanel( new MigLayout( "wrap 1,fillx", "20[center]20", "20[]8[]20[fill]10" ) );

		rootPanel.add( new JLabel( messages.get( "StartTrialLoadUIDialog.ActivatePro.BodyText1" ) ) );
		rootPanel.add( new JLabel( messages.get( "StartTrialLoadUIDialog.ActivatePro.BodyText2" ) ) );

		JButton activateProButton = new ReadyApiSelectButton( messages.get( "StartTrialLoadUIDialog.ActivatePro.Title" ) );
		activateProButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				LicenseManagerService licenseManagerService = BeanInjector.getBean( LicenseManagerService.class,
						Names.named( "LoadUI" ) );
				// When either the service or its module is missing, the click skips the license
				// attempt and only closes the dialog.
				if( licenseManagerService != null )
				{
					LicensedModule licensedModule = licenseManagerService.getLicensedModule();
					if( licensedModule != null )
					{
						LicenseUtil.tryToGetLicense( licensedModule, messages.get( "StartTrialLoadUIDialog.title" ) );
					}
				}

				// Reached on every path through the handler, so the button always closes the
				// dialog.
				dispose();
			}
		} );
		rootPanel.add( activateProButton );

		return rootPanel;
	}
}
