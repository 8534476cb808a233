/*
 * Shows one selectable panel per license manager service and keeps the selector in step with
 * license events. Construction submits a background ping of the license server, builds the panels
 * through the inherited doBuild, registers the view on the event bus and then selects the service
 * for the requested module. Each service panel gets its own DefaultLicenseManagerViewHandler,
 * which calls back into this view for the shared actions, parent dialog, close handler and ping
 * future. License lost or updated messages refresh the items. release must be called to release
 * those handlers and to unregister from the bus.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.AbstractLicenseUpdateAction;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.CheckForRenewalAction;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
import com.welvitro.ready.license.ui.callback.DefaultLicenseManagerViewHandler;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewData;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.style.JPanelStyle;
import com.welvitro.ready.ui.view.SelectorPanel;

import java.awt.Component;
import java.awt.Dialog;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseManagerView extends SelectorPanel<LicenseManagerService>
		implements Releasable, LicenseManagerViewData {
	public static final ImageIcon PRO_ICON = UISupport.createImageIcon( "/pro.png" );
	public static final ImageIcon DISABLED_PRO_ICON = UISupport.createImageIcon( "/pro-disabled.png" );
	
	private static final Logger logger = LoggerFactory.getLogger(LicenseManagerView.class);
	
	/**
	 * Fixed list from LicenseManagerServiceFactory; it gives the order of panels and is the list
	 * searched by itemFor and initCurrentOption.
	 */
	private final List<LicenseManagerService> licenseManagers;
	/**
	 * Filled by makePanel with one handler per built panel, and emptied of work only by release.
	 */
	private final List<LicenseManagerViewHandler> viewHandlers;
	private final LicenseViewFactory viewFactory;
	private final LicenseManagerServiceFactory licenseService;
	private final Dialog parentDialog;
	private final ProtectionProxyHandler protectionProxyHandler;
	private final StartTrialAction startTrialAction;
	private final BuyLicenseAction buyLicenseAction;
	private final CheckForRenewalAction checkForRenewalAction;
	private final Runnable closeHandler;
	/**
	 * Submitted as a field initializer, so the ping starts on the shared pool before the
	 * constructor body runs, and again for every new view; handlers read it through
	 * getServerAvailableFuture.
	 */
	private final Future<Boolean> serverAvailable = ThreadPools.getThreadPool().submit(new PingJProdLicenseServerTask());
	
	LicenseManagerView(Dialog parentDialog, LicensedModule module, Runnable closeHandler, LicenseViewFactory viewFactory, ProtectionProxyHandler protectionProxyHandler, StartTrialAction startTrialAction) {
		super();
		setLayout( GlobalStyles.growFillLayout());
		
		this.parentDialog = parentDialog;
		this.viewFactory = viewFactory;
		licenseService = LicenseManagerServiceFactory.getInstance();
      licenseManagers = licenseService.getReadyApiLicenseManagers();
      // Created before doBuild because makePanel appends to this list while panels are built.
      viewHandlers = new ArrayList<>();
      this.protectionProxyHandler = protectionProxyHandler;
      this.startTrialAction = startTrialAction;
      
      buyLicenseAction = new BuyLicenseAction();
      checkForRenewalAction = new CheckForRenewalAction();
      
      doBuild();
      
      // The view stays registered until release unregisters it, so the event handlers below can
      // fire at any time in between.
      EventBus.getEventBus().register(this);
		
      this.closeHandler = closeHandler;
      
      // Runs after doBuild, so the option it selects already has a panel.
      initCurrentOption( module );
	}
	
	/**
	 * Matches by reference, and the first service whose module matches wins; if none matches, no
	 * option is set here and the selector keeps its default.
	 */
	private void initCurrentOption(LicensedModule module) {
		for( LicenseManagerService service : licenseManagers ) {
			if( service.getLicensedModule() == module ) {
				setCurrentOption( service );
				break;
			}
		}
	}
	
	/**
	 * Wraps the content in a panel whose constraints carry the module name, builds a handler that
	 * draws into the inner content panel, and has it show the current license straight away.
	 */
	private Component makePanel(LicenseManagerService service) {
		LicensedModule licensedModule = service.getLicensedModule();
		String title = LicenseUtil.getModuleForLicense(licensedModule).getName();
		JPanel result = panelBuilder.withPanelStyle( new ContainerWrapperStyle( title ) ).build();
		JPanel contentPanel = panelBuilder.withLayout( GlobalStyles.growFillLayout() ).withBackground( GlobalStyles.defaultPanelBackgroundColor() ).addTo( result );

		LicenseManagerViewHandler controller = new DefaultLicenseManagerViewHandler( service, this, contentPanel );
		viewHandlers.add( controller );
		controller.showCurrentLicense();
		
		return result;
	}
	
	private void releaseViewHandlers() {
		// Releases the handlers in the order their panels were built.
		viewHandlers.forEach( controller -> controller.release() );
	}
	
	private static class ContainerWrapperStyle extends JPanelStyle {
		ContainerWrapperStyle( String title ) {
			layout = GlobalStyles.growFillLayout();
			// The module title is stored as the layout constraint, the same name
			// createCenterPanels uses as the card key.
			constraints = title;
			background = GlobalStyles.defaultPanelBackgroundColor();
		}
	}

	protected void createNorthPanel(JPanel panel) {
	}

	protected void createSouthPanel(JPanel panel) {
		JPanel helpLinkPanel = panelBuilder.withPanelStyle( styles.getHelpLinkPanelStyle() ).addTo( panel);
		helpLinkPanel.add( UISupport.createLabelLink( "/general-info/licensing/index.html", "Learn about Licenses" ) );
	}
	
	protected void createCenterPanels(JPanel panel) {
		// Each panel is added under the module name from LicenseUtil, which is the same key that
		// itemFor and textFor compute, so lookups and labels match.
		for( LicenseManagerService service : licenseManagers ) {
			LicensedModule licensedModule = service.getLicensedModule();
			String name = LicenseUtil.getModuleForLicense(licensedModule).getName();
			panel.add( makePanel( service ), name );
		}
	}
	
	@Override
	protected LicenseManagerService itemFor(String key) {
		// Linear search by display name that returns the first match, or null when no module has
		// that name.
		for( LicenseManagerService service : licenseManagers ) {
			LicensedModule licensedModule = service.getLicensedModule();
			String name = LicenseUtil.getModuleForLicense(licensedModule).getName();
			if( name.equals( key ) )
				return service;
		}
		return null;
	}

	@Override
	protected String textFor(LicenseManagerService option) {
		LicensedModule licensedModule = option.getLicensedModule();
		return LicenseUtil.getModuleForLicense(licensedModule).getName();
	}

	@Override
	protected Icon iconFor(LicenseManagerService option) {
		// Picks the coloured icon only when the service reports a valid license.
		return option.isLicenseValid() ? PRO_ICON : DISABLED_PRO_ICON;
	}

   @Override
   protected Icon leadingIconFor(LicenseManagerService option) {
      final ModuleLicenseInfo licenseInfo = option.getLicenseInfo();
      // A missing license info counts as not a trial.
      boolean isTrial = licenseInfo!= null ? licenseInfo.isTrial() : false;
      // The expiring or valid icons need all three checks: no pro expiry and no trial expiry in
      // the recent window, plus a valid license on the factory. For example, a trial that has not
      // recently expired, with a valid license on the factory, gets the expiring icon, while a
      // non-trial whose pro license doesn't expire gets the valid icon. Any recent expiry, or no
      // valid license, gives the expired icon.
      if (!option.hasProExpiredRecently() && !option.hasTrialExpiredRecently() && licenseService.hasValidLicense()) {
         if (isTrial || LicenseUtil.proLicenseExpires(option)) {
            return UISupport.createImageIcon("/expiring_license.png");
         } else {
            return UISupport.createImageIcon("/valid_license.png");
         }
      }
      return UISupport.createImageIcon("/expired_license.png");
   }

	@Override
	protected boolean licenceOk(LicenseManagerService option) {
		// Returns true for every option, whatever its license state.
		return true;
	}

   @Override
   protected String southLabelFor(LicenseManagerService option) {
      final ModuleLicenseInfo licenseInfo = option.getLicenseInfo();
      boolean isTrial = licenseInfo!= null ? licenseInfo.isTrial() : false;
      // A recent expiry takes precedence over the trial and expiring checks, so such an option is
      // labelled Expired even when it is a trial.
      if (option.hasProExpiredRecently() || option.hasTrialExpiredRecently() ) {
         return "Expired";
      } else if (isTrial || LicenseUtil.proLicenseExpires(option)) {
         // The day count is a long but is cast to int only to choose between the singular and
         // plural word; the number itself is printed unchanged.
         final long daysUntilExpiration = LicenseUtil.getDaysUntilExpiration(licenseInfo);
         final String dayWord = StringUtils.maybePlural("day", (int)daysUntilExpiration);
         return String.format("Expires in %s %s", daysUntilExpiration, dayWord);
      } else {
         // A null label applies to non-trial licenses without an expiry.
         return null;
      }
   }
	
	protected List<LicenseManagerService> allItems() {
		return licenseManagers;
	}

	protected Runnable activateTrialCallback() {
		// No trial activation callback is supplied by this view.
		return null;
	}

	protected void onOk(Object state) {
		// OK only runs the close handler given by the creator; releasing the view is left to
		// whoever calls release.
		closeHandler.run();
	}

	@Override
	public void release() {
		// Handlers are released first, and then the view stops receiving license events.
		releaseViewHandlers();
		EventBus.getEventBus().unregister( this );
	}
	
	@Override
	public ProtectionProxyHandler getProtectionProxyHandler() {
		return protectionProxyHandler;
	}
	
	@Override
	public LicenseViewFactory getViewFactory() {
		return viewFactory;
	}

	@Override
	public Dialog getParentDialog() {
		return parentDialog;
	}

	@Override
	public StartTrialAction getStartTrialAction() {
		return startTrialAction;
	}

	@Override
	public BuyLicenseAction getBuyLicenseAction() {
		return buyLicenseAction;
	}

	@Override
	public CheckForRenewalAction getCheckForRenewalAction() {
		return checkForRenewalAction;
	}

	@Override
	public Runnable getCloseHandler() {
		return closeHandler;
	}
	
	@Override
	public Future<Boolean> getServerAvailableFuture() {
		return serverAvailable;
	}
	
	@Handler
	public void handleLicenseLost( LicenseLostMessage message ) {
		// Both lost and updated licenses simply refresh the items, so icons and labels are
		// recomputed from the services.
		refreshItems();
	}
	
	@Handler
	public void handleLicenseUpdate( LicenseUpdatedMessage message ) {
		refreshItems();
	}

	/**
	 * Checks whether the legacy license server is reachable.
	 */
	private static class PingJProdLicenseServerTask implements Callable<Boolean> {
		@Override
		public Boolean call() {
			try {
				// Counts the server as reachable when a GET connection to the ping path opens
				// without an IOException; the response is not read.
				URL url = new URL( AbstractLicenseUpdateAction.LICENSE_SERVER_URL + "/ping" );
				final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				// Only a read timeout of five seconds is set on the connection.
				connection.setReadTimeout( 5 * 1000 );
				connection.setRequestMethod("GET");
				connection.connect();
				logger.debug( "Legacy license server accessible" );
			} catch (IOException e) {
				logger.debug( "Legacy license server not accessible" );
				return false;
			}
			return true;
		}
	}
}
