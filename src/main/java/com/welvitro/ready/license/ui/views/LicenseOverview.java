/*
 * Shows the module's current license as a Swing panel. It holds an optional expiry notification
 * with renewal and notify-purchaser buttons, a properties block with status, type, number, maximum
 * VUs and expiration date, and buttons to release or install a license. The license info is read
 * once in the constructor and the panel is built from it. The panel never redraws itself; on a
 * license event for its module it asks the LicenseManagerViewHandler to show the current license,
 * which replaces it with a freshly built panel. The constructor registers the panel on the event
 * bus, so release() must be called to unregister it.
 */
package com.welvitro.ready.license.ui.views;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseExpirationStruct;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.events.ReserveLicenseInstalledMessage;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.slm.SlmLicenseInfo;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.ui.LicenseManagerDialog;
import com.welvitro.ready.license.ui.LicenseManagerView;
import com.welvitro.ready.license.ui.action.BuyLicenseAction;
import com.welvitro.ready.license.ui.action.ComposeEmailAction;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.LabelSize;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.components.designkit.labels.SBMultilineLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBMultilineLabelFactory;
import com.welvitro.ready.ui.components.designkit.status.SBStatusLabel;
import com.welvitro.ready.ui.components.designkit.status.StatusEmphasis;
import com.welvitro.ready.ui.components.designkit.status.StatusState;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseOverview extends BuilderBasedPanel implements Releasable
{
	/**
	 * Inclusive threshold in days: at or below it, both the notification panel and the header root
	 * style are used.
	 */
	public static final int MAX_DAYS_BEFORE_NOTIFY = 30;
	private static final Logger log = LoggerFactory.getLogger( LicenseOverview.class );
	private static final String LOG_BUTTON_CLICK_RENEW_LICENSE = "Button click: Renew license";
	private static final String LOG_BUTTON_CLICK_SEND_EMAIL = "Button click: Send email";
	private final LicenseManagerViewHandler callbackHolder;
	private final LicenseManagerDialog parentLicenseManagerDialog;
	private final LicenseManagerService licenseManager;
	private final ModuleLicenseInfo licenseInfo;
	private final BuyLicenseAction buyLicenseAction;
	private final ComposeEmailAction composeEmailAction;
	/**
	 * Set while the properties panel is built and read later by the copy-to-clipboard popup.
	 */
	private SBMultilineLabel licenseNumberLabel;
	private JButton uninstallLicenseButton;
	private JButton installLicenseButton;

	public LicenseOverview( LicenseManagerDialog parentLicenseManagerDialog, LicenseManagerViewHandler callbackHolder,
			LicenseManagerService licenseManager, BuyLicenseAction buyLicenseAction,
			ComposeEmailAction composeEmailAction )
	{
		this.parentLicenseManagerDialog = parentLicenseManagerDialog;
		// The license info is a snapshot taken once; later license changes reach the user only
		// through a new LicenseOverview built by the handler.
		this.licenseInfo = licenseManager.getLicenseInfo();
		this.licenseManager = licenseManager;
		this.callbackHolder = callbackHolder;
		this.buyLicenseAction = buyLicenseAction;
		this.composeEmailAction = composeEmailAction;

		// The panel registers before building so the @Handler methods receive license events.
		// release() undoes this, and the handler calls it when it swaps views.
		EventBus.getEventBus().register( this );

		setLayout( new LicenseStyles.PanelWithFooterStyle().layout );

		doBuild();
	}

	private void updateLicenseInformation( LicenseMessage message )
	{
		// Events for other modules are ignored. A matching event makes the handler rebuild the
		// content area, which releases this panel and replaces it.
		if( LicenseUtil.nameMatchesModule( message.getLicensedModuleName(), licenseManager.getLicensedModule() ) )
		{
			callbackHolder.showCurrentLicense();
		}
	}

	private void addBuyRenewButtons( JPanel parent )
	{
		JButton buyButton = SBButtonBuilder.createPrimaryButton().setText( "BUY RENEWAL" ).setTooltipText( "BUY RENEWAL" ).build();
		// A new runnable is created on each click, so every press uses the manager's state at that
		// moment.
		buyButton.addActionListener( e -> new OpenWebPageActionListener( buyLicenseAction, licenseManager ).run() );
		parent.add( buyButton );

		JButton notifyButton = SBButtonBuilder.createPrimaryButton().setText( "NOTIFY PURCHASER" ).setTooltipText(
				"NOTIFY PURCHASER" ).build();
		notifyButton.addActionListener( e -> new OpenEmailActionListener( licenseManager, composeEmailAction, "LicenseOverview" ).run() );
		parent.add( notifyButton );
	}

	private JPanelStyle getRootPanelStyle( boolean hasExpired, long daysToExpiration )
	{
		// This is the same condition as in buildNotificationPanel, so the header style is chosen
		// exactly when a notification will be added. With 30 days left both apply, with 31 neither
		// does, and an expired license always notifies.
		boolean shouldNotify = hasExpired || daysToExpiration <= MAX_DAYS_BEFORE_NOTIFY;
		if( shouldNotify )
		{
			return new LicenseStyles.PanelWithHeaderStyle();
		}
		return new LicenseStyles.ContentPanelStyle();
	}

	private String getLicenseType()
	{
		LicenseType type = licenseInfo.getType();
		return type.getLicenseTypeName();
	}

	private SlmLicenseInfo getSlmLicenseInfo()
	{
		// Only SLM license info carries a license kind. For any other type, building a non-expired
		// overview fails here when the uninstall button is prepared.
		if( !( licenseInfo instanceof SlmLicenseInfo ) )
		{
			throw new IllegalStateException( "SlmLicenseInfo not supported." );
		}
		return ( SlmLicenseInfo )licenseInfo;
	}

	private String getTitleText()
	{
		String moduleName = licenseManager.getOriginLicensedModule().getModernName();
		// A trial license gets a fixed trial suffix; any other license joins the module name, the
		// license model name and the license kind name, separated by spaces.
		if( licenseInfo != null )
		{
			License license = licenseManager.getLicense();
			if( license.isTrial() )
			{
				return String.format( "%s Trial License", moduleName );
			}
			else
			{
				return String.format( "%s %s %s", moduleName, license.getModel().getName(),
						license.getKind().getName() );
			}
		}
		// Without license info, the title is just the module's modern name.
		return moduleName;
	}

	private void buildNotificationPanel( JComponent parent, boolean hasExpired, long daysToExpiration )
	{
		boolean shouldNotify = hasExpired || daysToExpiration <= MAX_DAYS_BEFORE_NOTIFY;

		if( !shouldNotify )
		{
			return;
		}
		// An expired license gets the notification panel with a light red background; a license
		// that is about to expire uses the style's default background.
		final JPanel panel = ( JPanel )panelBuilder
				.withPanelStyle(
						hasExpired ? new LicenseStyles.NotificationPanelStyle( new Color( 0xFF, 0xE4, 0xE4 ) )
								: new LicenseStyles.NotificationPanelStyle() )
				.addTo( parent );

		final SBLabel headerLabel = SBLabelFactory.createDefaultLabelNoUppercase(
						hasExpired ? "License" : "License expires in" ).labelSize( LabelSize.H4 )
				.build();

		panel.add( headerLabel );

		final SBStatusLabel statusLabel = createStatusLabel( hasExpired, daysToExpiration );
		panel.add( statusLabel );

		addBuyRenewButtons( panel );
	}

	private static SBStatusLabel createStatusLabel( boolean hasExpired, long daysToExpiration )
	{
		// An expired license shows "expired" in the error state and ignores daysToExpiration.
		// Otherwise the day count is shown in the pending state: 12 days left becomes "12"
		// followed by maybePlural's form of "day", with the count cast to int for that call.
		final SBStatusLabel statusLabel = hasExpired ? new SBStatusLabel( "expired", null, StatusState.ERROR,
				StatusEmphasis.LOW )
				: new SBStatusLabel(
						String.format( "%d %s", daysToExpiration, StringUtils.maybePlural( "day",
								( int )daysToExpiration ) ), null, StatusState.PENDING,
						StatusEmphasis.LOW );

		statusLabel.setFont( statusLabel.getFont().deriveFont( 18f ) );
		statusLabel.setBorder( new EmptyBorder( 0, 0, 0, 24 ) );
		return statusLabel;
	}

	private void buildLicensePropertiesPanel( JComponent parent, boolean hasExpired, String expirationDate,
			String licenseId, String maxVUs )
	{
		final JPanel panel = ( JPanel )panelBuilder.withPanelStyle( new LicenseStyles.LicensePropertiesPanelStyle() )
				.addTo( parent );

		SBLabel titleLabel = SBLabelFactory.createDefaultLabelNoUppercase( getTitleText() ).labelSize( LabelSize.H4 )
				.build();
		titleLabel.setBorder( new EmptyBorder( 8, 8, 8, 8 ) );
		// The title is docked at the top, and the label pairs that follow flow in the properties
		// panel style's layout.
		panel.add( titleLabel, "dock north" );

		panel.add( SBLabelFactory.createDefaultLabelNoUppercase( "Status:" ).labelSize( LabelSize.H6 )
				.build() );
		panel.add( SBLabelFactory.createDefaultLabelNoUppercase( hasExpired ? "Expired" : "Active" ).labelSize(
				LabelSize.H6 ).build() );

		panel.add( SBLabelFactory.createDefaultLabelNoUppercase( "License Type:" ).labelSize( LabelSize.H6 )
				.build() );
		final SBLabel licenseTypeLabel = SBLabelFactory.createLabelWithIcon( LicenseManagerView.PRO_ICON )
				.text( getLicenseType() ).labelSize( LabelSize.H6 ).build();
		licenseTypeLabel.setHorizontalTextPosition( SwingConstants.LEFT );
		panel.add( licenseTypeLabel );

		panel.add( SBLabelFactory.createDefaultLabelNoUppercase( "License Number:" ).labelSize( LabelSize.H6 )
				.build() );
		// Line wrapping is off so the id stays on one line; a right-click offers to copy it
		// through LicenseNumberMouseAdapter.
		licenseNumberLabel = SBMultilineLabelFactory.createDefaultMultilineLabel( licenseId ).tooltipText(
				"Right-click to copy" ).build();
		licenseNumberLabel.setLineWrap( false );
		licenseNumberLabel.addMouseListener( new LicenseNumberMouseAdapter() );
		panel.add( licenseNumberLabel );

		// The maximum VUs row appears only for an active LoadUI license.
		if( !hasExpired && licenseInfo.getLicensedModule().equals( LicensedModule.LoadUI ) )
		{
			panel.add( SBLabelFactory.createDefaultLabelNoUppercase( "Maximum VUs:" ).labelSize( LabelSize.H6 )
					.build() );

			final SBLabel maxVUsLabel = SBLabelFactory.createDefaultLabelNoUppercase( maxVUs ).labelSize( LabelSize.H6 )
					.build();
			maxVUsLabel.setBorder( BorderFactory.createEmptyBorder() );
			maxVUsLabel.setBackground( GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR );
			panel.add( maxVUsLabel );
		}

		panel.add( SBLabelFactory.createDefaultLabelNoUppercase( "Expiration date:" ).labelSize( LabelSize.H6 )
				.build() );
		panel.add( SBLabelFactory.createDefaultLabelNoUppercase( expirationDate ).labelSize( LabelSize.H6 )
				.build() );

		// An invalid license greys out every component of the properties panel, including the
		// title.
		if( !licenseManager.isLicenseValid() )
		{
			for( Component component : panel.getComponents() )
			{
				component.setEnabled( false );
			}
		}
	}

	private void buildButtonsPanel( JComponent parent, boolean hasExpired )
	{
		// This panel is added to the overview itself rather than to rootPanel, so the buttons sit
		// outside the properties block.
		JPanel panel = ( JPanel )panelBuilder.withPanelStyle( new LicenseStyles.LeftButtonsPanelStyle() )
				.addTo( parent );

		if( !hasExpired )
		{
			String buttonText = "";
			String buttonTooltip = "";
			// Only a non-expired license gets an uninstall button, and building it requires SLM
			// license info. A license key gets the offline uninstall wording, and any other kind
			// gets the release wording.
			final SlmLicenseInfo slmLicenseInfo = getSlmLicenseInfo();
			if( slmLicenseInfo.getLicenseKind() == License.LicenseKind.LICENSE_KEY )
			{
				buttonText = "Uninstall offline license...";
				buttonTooltip = "Deactivate the offline license and return it back to the license server.";
			}
			else
			{
				buttonText = "Release license";
				buttonTooltip = "Release the license to make it available to other users.";
			}

			uninstallLicenseButton = SBButtonBuilder.createSecondaryButton().setText( buttonText ).setTooltipText(
					buttonTooltip ).build();
			uninstallLicenseButton.addActionListener( new UninstallButtonListener() );
			panel.add( uninstallLicenseButton );
		}

		installLicenseButton = SBButtonBuilder.createSecondaryButton().setText( "Install license..." ).setTooltipText(
				"Install the license to start using the product." ).build();

		installLicenseButton.addActionListener( new InstallButtonListener() );
		panel.add( installLicenseButton );

		// Initial visibility is set as soon as both buttons exist.
		updateInstallButtonState();
	}

	private void updateInstallButtonState()
	{
		// Without license info, the buttons keep their default visibility.
		if( this.licenseInfo == null )
		{
			return;
		}
		// Install is shown only when the license is not valid, and uninstall only when it is. An
		// expired license has no uninstall button, so only the install button's visibility
		// changes.
		final boolean hasValidLicense = licenseManager.isLicenseValid();
		installLicenseButton.setVisible( !hasValidLicense );
		if( uninstallLicenseButton != null )
		{
			uninstallLicenseButton.setVisible( hasValidLicense );
		}
	}

	protected void build()
	{
		// Expired when the handler shows this overview for a recently expired Pro license.
		final boolean hasExpired = licenseManager.hasProExpiredRecently();

		final Date expiryDate = licenseInfo.getExpirationDate();
		final String maxVUs = licenseInfo.getMaxVUs();

		final String licenseId = licenseInfo.getLicenseId();
		final String expirationDate = expiryDate != null ? DateUtil.formatDate( expiryDate ) : "";

		// For an expired license the day count is set to 365. It is never displayed, because the
		// expired branches show "expired", and the notification still appears because hasExpired
		// alone triggers it.
		final long daysToExpiration = hasExpired ? 365 : LicenseUtil.getDaysUntilExpiration( licenseInfo );

		// The root style and the notification panel must agree, which is why both receive the same
		// hasExpired and daysToExpiration values.
		final JPanelStyle rootPanelStyle = getRootPanelStyle( hasExpired, daysToExpiration );

		final JPanel rootPanel = ( JPanel )panelBuilder.withPanelStyle( rootPanelStyle ).addTo( this );

		buildNotificationPanel( rootPanel, hasExpired, daysToExpiration );

		buildLicensePropertiesPanel( rootPanel, hasExpired, expirationDate, licenseId, maxVUs );

		buildButtonsPanel( this, hasExpired );
	}

	@Override
	public void release()
	{
		// The view handler calls this when it replaces the panel; after that, license events no
		// longer reach this panel.
		EventBus.getEventBus().unregister( this );
	}

	@Handler
	public void handleLicenseLost( LicenseLostMessage message )
	{
		updateLicenseInformation( message );
	}

	@Handler
	public void handleLicenseUpdate( LicenseUpdatedMessage message )
	{
		updateLicenseInformation( message );
	}

	@Handler
	public void handleReserveLicenseInstalled( ReserveLicenseInstalledMessage message )
	{
		updateLicenseInformation( message );
	}

	/**
	 * Opens the purchase flow for the manager's licensed module; the BUY RENEWAL button uses it.
	 */
	static class OpenWebPageActionListener implements Runnable
	{
		private final BuyLicenseAction buyLicenseAction;
		private final LicenseManagerService licenseManager;

		OpenWebPageActionListener( BuyLicenseAction buyLicenseAction, LicenseManagerService licenseManager )
		{
			this.buyLicenseAction = buyLicenseAction;
			this.licenseManager = licenseManager;
		}

		@Override
		public void run()
		{
			log.debug( LOG_BUTTON_CLICK_RENEW_LICENSE );
			buyLicenseAction.perform( null, licenseManager.getLicensedModule() );
		}
	}

	static class OpenEmailActionListener implements Runnable
	{
		private final ModuleLicenseInfo licenseInfo;
		private final ComposeEmailAction composeEmailAction;
		private final String sourceToTrack;
		private final LicenseManagerService licenseManagerService;

		OpenEmailActionListener( LicenseManagerService licenseManagerService, ComposeEmailAction composeEmailAction,
				String sourceToTrack )
		{
			this.licenseManagerService = licenseManagerService;
			// License info is read when the listener is created, and addBuyRenewButtons creates
			// the listener on each click.
			this.licenseInfo = licenseManagerService.getLicenseInfo();
			this.composeEmailAction = composeEmailAction;
			this.sourceToTrack = sourceToTrack;
		}

		@Override
		public void run()
		{
			log.debug( LOG_BUTTON_CLICK_SEND_EMAIL );
			final List<LicenseExpirationStruct> list = new LinkedList<>();

			// Without license info, the email entry gets -1 days and an empty license number.
			long daysLeft = -1;
			String licenseNumber = "";

			if( licenseInfo != null )
			{
				daysLeft = LicenseUtil.getDaysUntilExpiration( licenseInfo );
				licenseNumber = licenseInfo.getLicenseId();
			}
			// A single entry for this module is sent to the compose-email action.
			list.add( new LicenseExpirationStruct( licenseManagerService.getLicensedModule(), daysLeft, true,
					licenseNumber ) );
			composeEmailAction.perform( null, list );

			// The click is tracked with the source given at construction, which is
			// "LicenseOverview" for this panel's button.
			Analytics.trackAction( ReadyApiActions.OPEN_EMAIL_CLIENT, new String[] { "Source", sourceToTrack } );
		}
	}

	private class UninstallButtonListener implements ActionListener
	{
		@Override
		public void actionPerformed( ActionEvent e )
		{
			// releaseSlmLicense posts a LicenseLostMessage and rebuilds the content area, so this
			// panel may already be replaced by the time the login button and button visibility are
			// refreshed below.
			callbackHolder.releaseSlmLicense();
			parentLicenseManagerDialog.ensureLoginButtonState();
			updateInstallButtonState();
		}
	}

	private class InstallButtonListener implements ActionListener
	{
		@Override
		public void actionPerformed( ActionEvent e )
		{
			// The install wizard runs through the handler, and button visibility is then refreshed
			// from the manager's current validity.
			callbackHolder.showAddNewLicense();
			updateInstallButtonState();
		}
	}

	class LicenseNumberMouseAdapter extends MouseAdapter
	{
		private void showPopup( MouseEvent e )
		{
			// Both press and release are checked because platforms differ in which of the two is
			// the popup trigger.
			if( !e.isPopupTrigger() )
			{
				return;
			}

			// The label stays highlighted while the menu is open and goes back to the common
			// background when the menu closes.
			licenseNumberLabel.setBackground( GlobalStyles.ComboBox.SELECTED_COLOR );
			final JPopupMenu popupMenu = new JPopupMenu();

			popupMenu.addPopupMenuListener( new PopupMenuListenerAdapter()
			{
				@Override
				public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
				{
					licenseNumberLabel.setBackground( GlobalStyles.Common.BACKGROUND_COLOR );
				}
			} );

			final JMenuItem menuItem = new JMenuItem( "Copy to Clipboard", KeyEvent.VK_C );
			menuItem.addActionListener( e1 -> {
				// Copies the label's current text, which is the license id set during build, to
				// the system clipboard.
				StringSelection stringSelection = new StringSelection( licenseNumberLabel.getText() );
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents( stringSelection, null );
			} );
			popupMenu.add( menuItem );

			popupMenu.show( e.getComponent(), e.getX(), e.getY() );
		}

		@Override
		public void mousePressed( MouseEvent e )
		{
			showPopup( e );
		}

		@Override
		public void mouseReleased( MouseEvent e )
		{
			showPopup( e );
		}
	}
}
