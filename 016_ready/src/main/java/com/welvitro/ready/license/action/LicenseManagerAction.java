/*
 * Shows a license manager dialog for the workspace and ends the application when no valid license
 * remains once the dialog returns. Static flags record whether the manager or an installation
 * dialog is showing, so repeated requests return early instead of stacking dialogs. The
 * constructor stores itself in a static field, which lets the static promptForLicense path reach
 * perform later on the Swing event thread. If the user declines to install a license, they may
 * save settings and the workspace, and the process then exits.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.swing.SwingUtils;
import com.google.inject.Inject;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.LicenseManagerDialog;
import com.welvitro.ready.license.ui.LicenseManagerMessages;
import com.welvitro.ready.license.ui.LicenseViewFactory;
import com.welvitro.ready.license.ui.LicenseViewFactorySingleton;

import javax.annotation.Nullable;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ActionConfiguration( targetType = Workspace.class )
public class LicenseManagerAction extends AbstractSoapUIAction<Workspace>
{
	private static final String openingMessage = "Opening License Manager";
	private static final String noValidLicenseMessage = "No valid licenses were installed.";
	private static final Logger logger = LoggerFactory.getLogger(LicenseManagerAction.class);
	/**
	 * Overwritten by each construction, so the latest one wins; it stays null until the first
	 * construction, and openLicenseManagerLater would then fail on the null.
	 */
	private static LicenseManagerAction instance = null;
	/**
	 * Plain static flags with no synchronization, shared by every caller of the static methods.
	 */
	private static boolean licenseManagerOpened = false;
	private static boolean installationDialogOpened = false;

	private final LicenseViewFactory licenseViewFactory = LicenseViewFactorySingleton.getInstance();

	@Inject
	public LicenseManagerAction()
	{
		super( "License Manager", "Opens the dialog for managing licenses" );
		instance = this;
	}

	public static LicenseManagerAction getInstance()
	{
		return instance;
	}

	public static boolean isLicenseManagerOpened()
	{
		return licenseManagerOpened;
	}

	private static void setLicenseManagerOpened( boolean opened )
	{
		licenseManagerOpened = opened;
	}

	public static boolean isInstallationDialogOpened()
	{
		return installationDialogOpened;
	}

	public static void setInstallationDialogOpened( boolean opened )
	{
		installationDialogOpened = opened;
	}

	private static void openLicenseManagerLater()
	{
		// Deferred to the event thread; the null argument makes perform fall back to the default
		// module.
		SwingUtilities.invokeLater( () -> getInstance().perform( null, null ) );
	}

	public static void promptForLicense( String reason )
	{
		// No prompt while the manager is showing, because perform checks the license itself when
		// its dialog returns.
		if( isLicenseManagerOpened() )
		{
			return;
		}
		// A null or empty reason skips the question and opens the manager directly.
		if( StringUtils.hasContent( reason ) )
		{
			showInvalidLicenseDialog( String.format( "Your license has been lost.\nReason: %s\n\nDo you want to buy or install another license?", reason ) );
		}
		else
		{
			openLicenseManagerLater();
		}
	}

	private static void saveAndExit()
	{
		// Saving happens only on confirmation; a save failure is just logged, and the exit below
		// still runs.
		if( UISupport.confirm( LicenseManagerMessages.ASK_SAVE_PROJECTS, "Save all your projects" ) )
		{
			try
			{
				ApplicationEnvironment.getSoapUICore().saveSettings();
				ApplicationEnvironment.getWorkspace().save( false );
			}
			catch( Exception exception )
			{
				logger.error( "Failed to save preferences/projects.", exception );
			}
		}
		// Reached on every path, so this method never returns normally; the exit status is 9.
		SwingUtils.exit( 9 );
	}

	private static void showInvalidLicenseDialog( String message )
	{
		// A blank message falls back to the generic text; answering yes reopens the manager, and
		// no leads to save-and-exit.
		if( UISupport.getDialogs().confirm( StringUtils.hasContent( message ) ? message : "No valid license found.\n\nDo you want to buy or install a license?",
				"No Valid License Found" ) )
		{
			openLicenseManagerLater();
		}
		else
		{
			saveAndExit();
		}
	}

    private LicensedModule toLicensedModule( Object value )
	{
        // Anything else, including null from openLicenseManagerLater, maps to the default module.
        if(value instanceof LicensedModule) {
        	return (LicensedModule)value;
		}
        return LicensedModule.SoapUIPro;
	}

	@Override
	public void perform( Workspace workspace, @Nullable Object o )
	{
		if( isLicenseManagerOpened() || isInstallationDialogOpened() )
		{
			return;
		}

		logger.debug( openingMessage );
		Analytics.trackAction( ReadyApiActions.SHOW_LICENSE_MANAGER );

        LicensedModule module = toLicensedModule( o );

		JDialog dialog = new LicenseManagerDialog(licenseViewFactory, module );
		UISupport.centerDialog( dialog );
		// The finally block clears the flag even if showing the dialog throws, so later calls are
		// not blocked for good.
		try
		{
			setLicenseManagerOpened( true );
			dialog.setVisible( true );
		}
		finally
		{
			setLicenseManagerOpened( false );
		}

		// Checked after setVisible returns, so closing the manager without a valid license ends
		// the application.
		if( !LicenseBootstrap.getLicenseService().hasValidLicense() )
		{
			logger.debug( noValidLicenseMessage );
			saveAndExit();
		}
	}
}
