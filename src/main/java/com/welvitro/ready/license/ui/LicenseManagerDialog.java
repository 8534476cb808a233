/*
 * Runs a modal license-management dialog with three parts, added in order: a header strip holding
 * a proxy-settings button and a login/logout button, a central LicenseManagerView built by the
 * injected factory, and a Close button. Whether the button means login or logout is worked out on
 * each call from whether LicenseState has a current user for the module's SLM product.
 * handleLoginLogout either posts logout and license-lost events or runs an online login and posts
 * update events, then refreshes the button. The dialog registers on the shared EventBus at the end
 * of construction, and dispose unregisters it and releases the content view.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.actions.SoapUIPreferencesAction;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.icons.ImagePath;
import com.eviware.soapui.support.onboarding.ShowStartupTutorialMessage;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.eviware.x.dialogs.XDialogs;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlowParameters;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;
import com.welvitro.ready.license.state.LicenseState;
import com.welvitro.ready.license.state.LogoutRequestEvent;
import com.welvitro.ready.license.ui.views.LicenseStyles;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.components.designkit.buttons.SBButton;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.swing.JPanelBuilder;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modal dialog showing license info.
 */
public class LicenseManagerDialog extends JDialog
{

	/**
	 * Holds this dialog, assigned in the constructor before build() so the view factory receives a
	 * non-null reference to it.
	 */
	LicenseManagerDialog licenseManagerDialogInstance;


	/**
	 * Used as the minimum size, so the dialog never packs smaller than 916 by 500 pixels.
	 */
	public static final Dimension DIALOG_DIMENSION = new Dimension( 916, 500 );

	private static final ImagePath GEAR_ICON = ImagePath.themed( "/preferences_sienna.svg" );
	private static final ImagePath SLM_LOGIN_ICON = ImagePath.themed( "/slm_login.svg" );
	private static final ImagePath SLM_LOGOUT_ICON = ImagePath.themed( "/slm_logout.svg" );

	private static final Logger licenseLog = LoggerFactory.getLogger( SlmConsts.LICENSE_LOG_NAME );
	private final LicenseViewFactory licenseViewFactory;

	private final LicensedModule licensedModule;
	private final JPanelBuilder panelBuilder = new JPanelBuilder();

	private LicenseManagerView content;
	/**
	 * Created lazily by the first ensureLoginButtonState call inside build(), and then reused:
	 * later calls only change its icon, tooltip and enabled flag.
	 */
	private SBButton loginButton;
	private final JComponent parentComponent;

	private final LicenseState licenseState;
	private final LicenseFacade licenseFacade;

	public LicenseManagerDialog( LicenseViewFactory licenseViewFactory, LicensedModule licensedModule,
			LicenseState licenseState, LicenseFacade licenseFacade, JComponent parentComponent )
	{
		// The main frame is the owner and the flag makes the dialog modal, so it blocks input to
		// the main window while shown.
		super( UISupport.getMainFrame(), "Manage Licenses", true );
		this.licenseState = licenseState;
		this.licenseFacade = licenseFacade;

		setLayout( LicenseStyles.dialogWithHeaderLayout() );

		// Must be set before build() runs, because build passes this field to the view factory.
		licenseManagerDialogInstance = this;
		this.licenseViewFactory = licenseViewFactory;
		this.licensedModule = licensedModule;
		this.parentComponent = parentComponent;

		// Register ESC to close
		registerKeyboardAction( KeyEvent.VK_ESCAPE, buildCancelActionListener() );

		// Fires only when the user closes the window through its frame, posting the same tutorial
		// message as handleClose; pressing ESC or calling dispose() directly does not trigger it.
		this.addWindowListener( new WindowAdapter()
		{
			@Override
			public void windowClosing( WindowEvent e )
			{
				EventBus.getEventBus().post( new ShowStartupTutorialMessage() );
			}
		} );

		// Both the minimum size and build() come before pack(), so the packed size takes in every
		// component and stays at least DIALOG_DIMENSION.
		setMinimumSize( DIALOG_DIMENSION );
		build();
		EventBus.getEventBus().register( this );
		pack();
	}

	private ActionListener buildCancelActionListener()
	{
		// ESC only disposes, so unlike handleClose it neither posts the tutorial message nor
		// returns focus to the parent component.
		return e -> dispose();
	}

	/**
	 * Register a keyboard action on the root pane of the dialog for the specified key code and action listener.
	 *
	 * @param keyCode  the key code to associate with the action listener
	 * @param listener the action listener to be invoked when the key is pressed
	 */
	private void registerKeyboardAction( int keyCode, ActionListener listener )
	{
		// Because of WHEN_IN_FOCUSED_WINDOW the key fires whichever child holds focus, and
		// modifier 0 means the bare key with no Shift, Ctrl or Alt.
		getRootPane().registerKeyboardAction( listener, KeyStroke.getKeyStroke( keyCode, 0 ),
				JComponent.WHEN_IN_FOCUSED_WINDOW );
	}

	private void handleClose()
	{
		// Disposing first unregisters the dialog and releases the view. Returning focus is queued
		// with invokeLater so it runs after the disposal is processed, and it is skipped when no
		// parent component was given.
		dispose();

		//When a user closes OB manually then Startup Tutorial message should be shown again.
		EventBus.getEventBus().post( new ShowStartupTutorialMessage() );

		if( parentComponent != null )
		{
			SwingUtilities.invokeLater( parentComponent::requestFocusInWindow );
		}
	}

	private void handleProxySettings()
	{
		SoapUIPreferencesAction preferencesAction = SoapUIPreferencesAction.getInstance();
		// Opens the application preferences directly on the proxy settings page.
		preferencesAction.show( SoapUIPreferencesAction.PROXY_SETTINGS );
	}

	private void handleLoginLogout()
	{
		// A logged-in user leads to release. Otherwise an online login is attempted. In both cases
		// the button is refreshed at the end, even if the user cancels the confirmation.
		if( shouldLogout() )
		{
			XDialogs dialogs = UISupport.getDialogs();
			boolean isConfirmed = dialogs.confirm(
					"Do you want to release the license?\n" + "Note: your license will be released on the server and then can be used on another machine.\n" + "To continue using the product, you will need to enter your SmartBear ID credentials.",
					"Release the license" );
			if( isConfirmed )
			{
				EventBus.getEventBus().post( new LogoutRequestEvent( this ) );
				// Posts one USER_LOGOUT LicenseLostMessage for each license manager, valid or not,
				// after the logout request, so each subscribed view refreshes.
				licenseState.getLicenseManagers().forEach( license ->
						EventBus.getEventBus().post(
								new LicenseLostMessage( license.getLicensedModule().name(),
										LicenseLostMessage.Reason.USER_LOGOUT ) ) );
			}
		}
		else
		{
			// Saves ONLINE as the license source before logging in.
			new UserPreferences().setLicenseSource( LicenseSource.ONLINE.name() );

			licenseFacade.login( LicenseUserInterface.UI, LicenseSource.ONLINE,
					new SlmSaasOidcLicenseFlowParameters() );

			// If login leaves no current user, for example because it failed or was cancelled, no
			// update events are posted.
			if( licenseState.getCurrentUser( licensedModule.getSlmProduct() ) != null )
			{
				// Only managers that report a valid license get a LicenseUpdatedMessage. This
				// dialog is itself subscribed to that message type.
				licenseState.getLicenseManagers().stream()
						.filter( LicenseManagerService::isLicenseValid )
						.forEach( license ->
								EventBus.getEventBus().post( new LicenseUpdatedMessage( license.getLicensedModule().name() ) ) );
			}
		}
		ensureLoginButtonState();
	}

	private void build()
	{
		final JPanel descriptionPanel = panelBuilder.withPanelStyle( new LicenseStyles.DescriptionPanelStyle() ).addTo( this );
		final SBLabel titleLabel = SBLabelFactory.createDefaultLabelNoUppercase( "Install, buy, renew, or uninstall licenses." ).build();
		titleLabel.setBorder( BorderFactory.createEmptyBorder() );
		descriptionPanel.add( titleLabel );
		descriptionPanel.setFocusable( true );
		descriptionPanel.getAccessibleContext().setAccessibleName( "Install, buy, renew, or uninstall licenses." );
		final JButton proxyButton = SBButtonBuilder.createIconButton( GEAR_ICON, "Set proxy settings..." ).build();
		proxyButton.addActionListener( e -> handleProxySettings() );
		descriptionPanel.add( proxyButton );
		// Must come before the listener is added on the next line, because this call is what
		// creates loginButton. Without it the next line would hit a null button.
		ensureLoginButtonState();
		loginButton.addActionListener( e -> handleLoginLogout() );
		descriptionPanel.add( loginButton );

		// The view gets this::dispose as its close handler, so closing from inside the view skips
		// the tutorial message and the focus return that handleClose performs.
		this.content = licenseViewFactory.createLicenseManagerView( licenseManagerDialogInstance, this, licensedModule, this::dispose, licenseState, licenseFacade );
		add( content );

		final JPanel buttonsPanel = panelBuilder.withPanelStyle( new LicenseStyles.RightButtonsPanelStyle() ).addTo( this );

		final JButton closeButton = SBButtonBuilder.createSecondaryButton().setText( "Close" ).build();
		closeButton.addActionListener( e -> handleClose() );
		buttonsPanel.add( closeButton );

		// Focus is queued so it is requested after construction finishes, not while the dialog is
		// still being assembled.
		UISupport.invokeLater( closeButton::requestFocus );
	}

	/**
	 * True exactly when LicenseState reports a user for this module's SLM product. This single
	 * test decides both the login/logout branch and the button's icon.
	 */
	private boolean shouldLogout()
	{
		final UserProfile currentUser = licenseState.getCurrentUser( licensedModule.getSlmProduct() );
		if( currentUser != null )
		{
			return true;
		}
		return false;
	}

	public boolean isOfflineLicenseInstalled()
	{
		return LicenseUtil.isOfflineLicenseInstalled( licensedModule, licenseState );
	}

	/**
	 * Updates the login/logout button's icon, tooltip and enabled state.
	 * The button is disabled if an offline license is installed.
	 */
	public void ensureLoginButtonState()
	{
		// Stays true only in the logout branch without an offline license. The login branch
		// overwrites it from the licenseServerUnattended system property.
		boolean enabled = true;
		ImagePath icon;
		String tooltip;

		if( shouldLogout() )
		{
			icon = SLM_LOGOUT_ICON;
			tooltip = "Log out and release the licenses to make them available for use on another computer.";
			// An installed offline license disables release and replaces the tooltip.
			if( isOfflineLicenseInstalled() )
			{
				enabled = false;
				tooltip = "Release does not apply to Offline Licenses. Please use 'Uninstall offline license...' to uninstall correctly.";
			}
		}
		else
		{
			icon = SLM_LOGIN_ICON;
			tooltip = "Get the license by using your SmartBear ID or Swagger credentials.";

			// In unattended mode the login button is disabled to prevent showing the User Login dialog box.
			enabled = !Boolean.getBoolean( "licenseServerUnattended" );

			// Checked after the unattended flag, so an offline license disables the button and its
			// tooltip wins even when unattended mode is off.
			if( isOfflineLicenseInstalled() )
			{
				enabled = false;
				tooltip = "Login does not apply to Offline Licenses. Please use 'Uninstall offline license...' to uninstall correctly.";
			}
		}

		// ensure we have a login/logout button
		if( loginButton == null )
		{
			loginButton = SBButtonBuilder.createIconButton( icon, tooltip ).build();
		}

		// Runs on every call, so one button always reflects the current login state rather than a
		// new button being built.
		loginButton.setVisible( true );
		loginButton.setEnabled( enabled );
		loginButton.setIconPath( icon );
		loginButton.setToolTipText( tooltip );
	}

	/**
	 * Queues the refresh onto the Swing event thread, so the button is changed there whatever
	 * thread posted the message.
	 */
	@Handler
	public void handleLicenseUpdate( LicenseUpdatedMessage message )
	{
		SwingUtilities.invokeLater( this::ensureLoginButtonState );
	}

	/**
	 * Unregistering first stops further bus events reaching a dialog being torn down. The null
	 * check and reset make repeat dispose calls skip the view release.
	 */
	@Override
	public void dispose()
	{
		EventBus.getEventBus().unregister( this );
		super.dispose();
		if( content != null )
		{
			content.release();
			content = null;
		}
	}
}
