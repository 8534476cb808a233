/*
 * Drives the license manager dialog's content area. showCurrentLicense reads the
 * LicenseManagerService state and swaps in an overview, trial or no-license panel built by the
 * view factory. The other callbacks open the install wizard, start a purchase, close the dialog or
 * release the module's license, and the views call back into this handler to use them. Each view
 * swap releases the previous panel first, and release() must be called when the dialog goes away
 * to free the panel still shown.
 */
package com.welvitro.ready.license.ui.callback;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.ui.LicenseManagerDialog;
import com.welvitro.ready.license.ui.LicenseViewFactory;
import com.welvitro.ready.license.ui.action.BuyLicenseAction;
import com.welvitro.ready.license.ui.wizard.install.InstallLicenseWizard;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.util.StubbedFuture;

import java.awt.Dialog;
import java.util.concurrent.Future;

import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLicenseManagerViewHandler implements LicenseManagerViewHandler
{
	private final static Logger logger = LoggerFactory.getLogger( DefaultLicenseManagerViewHandler.class );

	private final LicenseManagerViewData viewData;
	private final JPanel viewParentPanel;
	private final LicenseManagerService licenseManager;
	private final LicenseFacade licenseFacade;
	private final LicenseManagerDialog parentLicenseManagerDialog;
	/**
	 * Panel currently shown inside viewParentPanel, changed only inside setCurrentView; it is null
	 * before the first view is shown and after release.
	 */
	private JPanel currentView;

	public DefaultLicenseManagerViewHandler( LicenseManagerDialog parentLicenseManagerDialog,
			LicenseManagerService licenseManager, LicenseManagerViewData viewData, JPanel viewParentPanel,
			LicenseFacade licenseFacade )
	{
		this.parentLicenseManagerDialog = parentLicenseManagerDialog;
		this.viewData = viewData;
		this.viewParentPanel = viewParentPanel;
		this.licenseManager = licenseManager;
		this.licenseFacade = licenseFacade;
	}

	/**
	 * A Releasable view such as LicenseOverview gets to drop its event bus registration before it
	 * is discarded; other panels are simply forgotten.
	 */
	private void releaseCurrentView()
	{
		if( currentView instanceof Releasable )
		{
			( ( Releasable )currentView ).release();
		}
		currentView = null;
	}

	private void setCurrentView( JPanel view, JPanel parentPanel )
	{
		// The swap runs through UISupport.invokeAndWaitIfNotInEDT so the Swing components are
		// changed on the event dispatch thread.
		UISupport.invokeAndWaitIfNotInEDT( () -> {
			// The old view is released before its panel is removed, so it stops reacting to
			// license events that would otherwise start another swap.
			releaseCurrentView();
			parentPanel.removeAll();
			parentPanel.add( view );
			// revalidate makes the parent lay out the new child; without it the replaced content
			// may not appear until the next layout pass.
			parentPanel.revalidate();
			currentView = view;
		} );
	}

	private void deactivateRelatedLicenses( ModuleLicenseInfo licenseInfo )
	{
		if( licenseInfo == null )
		{
			return;
		}
		String licenseId = licenseInfo.getLicenseId();
		if( StringUtils.isBlank( licenseId ) )
		{
			return;
		}

	}

	@Override
	public void release()
	{
		releaseCurrentView();
	}

	@Override
	public Future<Boolean> isServerAvailable()
	{
		// No server check is made here; callers always receive a StubbedFuture holding true.
		return new StubbedFuture<>( true );
	}

	@Override
	public void showAddNewLicense()
	{
		logger.debug( "Opening add new license dialog" );
		final Dialog parentDialog = viewData.getParentDialog();
		// The wizard is parented to the dialog taken from viewData and installs for the module
		// this manager handles.
		final InstallLicenseWizard installLicenseWizard = new InstallLicenseWizard( parentDialog, licenseManager.getLicensedModule(), licenseFacade );
		installLicenseWizard.execute();
	}

	@Override
	public void releaseSlmLicense()
	{
		// The license is released first, the loss is then announced on the event bus, and only
		// then is the view rebuilt so that it reflects the released state.
		licenseFacade.getLicenseStateManager().releaseLicense( licenseManager.getLicensedModule() );
		EventBus.getEventBus().post( new LicenseLostMessage( licenseManager.getLicensedModule().name(),
				LicenseLostMessage.Reason.LICENSE_DEACTIVATED ) );

		showCurrentLicense();
	}

	@Override
	public void showCurrentLicense()
	{
		if( licenseManager == null )
		{
			return;
		}

		final ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
		final LicenseViewFactory viewFactory = viewData.getViewFactory();
		// daysLeft is -1 when there is no license info.
		final long daysLeft = licenseInfo != null ? LicenseUtil.getDaysUntilExpiration( licenseInfo ) : -1;

		// Chooses the view. A recently expired Pro license, or a valid commercial one, gets the
		// overview. A trial with zero or more days left gets the trial view, and anything else
		// gets the no-license view. For example, a trial with daysLeft 0 still gets the trial
		// view, while a commercial license that is not valid falls through to the no-license view.
		if( licenseManager.hasProExpiredRecently() || ( licenseInfo != null && licenseInfo.getType()
				.isCommercial() && licenseManager.isLicenseValid() ) )
		{
			setCurrentView( viewFactory.createLicenseOverview( parentLicenseManagerDialog, licenseManager, this ),
					viewParentPanel );
		}
		else
		{
			if( licenseInfo != null && licenseInfo.isTrial() && daysLeft >= 0 )
			{
				setCurrentView( viewFactory.createTrialLicenseView( licenseManager, this ), viewParentPanel );
			}
			else
			{
				// A supplier is passed instead of a boolean, so the no-license view can ask the
				// state manager whether any license is available at the moment it needs to know.
				setCurrentView( viewFactory.createNoLicenseView( licenseFacade, licenseManager, this,
								() -> licenseFacade.getLicenseStateManager().atLeastOneLicenseAvailable() ),
						viewParentPanel );
			}
		}
	}

	@Override
	public void onBuyLicense()
	{
		logger.debug( "Trying to buy license" );
		BuyLicenseAction buyLicenseAction = viewData.getBuyLicenseAction();

		// No ActionEvent is passed; the action receives only the licensed module.
		buyLicenseAction.perform( null, licenseManager.getLicensedModule() );
	}

	@Override
	public void closeMainDialog()
	{
		final Runnable closeHandler = viewData.getCloseHandler();
		closeHandler.run();
	}

}
