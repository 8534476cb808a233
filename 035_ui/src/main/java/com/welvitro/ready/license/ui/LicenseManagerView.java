/*
 * Lists every product license manager from the license service as a selectable entry keyed by its
 * module's name. Each entry is backed by a panel whose contents a DefaultLicenseManagerViewHandler
 * fills in. The view registers on the event bus during construction and refreshes its items on
 * license-lost and license-updated messages; release() releases the handlers and unregisters it.
 * Each entry's icons and south label come from the manager's validity and expiry state, and a task
 * started at construction is exposed as a Future of Boolean.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.BuyLicenseAction;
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
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.style.JPanelStyle;
import com.welvitro.ready.ui.view.SelectorPanel;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseManagerView extends SelectorPanel<LicenseManagerService> implements Releasable, LicenseManagerViewData {
	public final static ImageIcon PRO_ICON = UISupport.createImageIcon("/pro.png");
	public final static ImageIcon DISABLED_PRO_ICON = UISupport.createImageIcon("/pro-disabled.png");
	private static final Logger logger = LoggerFactory.getLogger(LicenseManagerView.class);
	private final List<LicenseManagerService> licenseManagers;
	private final List<LicenseManagerViewHandler> viewHandlers;
	private final LicenseViewFactory viewFactory;
	private final LicenseService licenseService;
	private final Dialog parentDialog;
	private final ProtectionProxyHandler protectionProxyHandler;
	private final BuyLicenseAction buyLicenseAction;
	private final com.welvitro.ready.license.ui.LicenseManagerDialog parentLicenseManagerDialog;
	private final Runnable closeHandler;
	/**
	 * Result of the task submitted first in the constructor, so that the task runs while the view
	 * is being built.
	 */
	private final Future<Boolean> serverAvailable;

	LicenseManagerView(com.welvitro.ready.license.ui.LicenseManagerDialog parentDialog, Dialog dialog, LicensedModule initialLicensedModule, Runnable closeCallback, LicenseViewFactory viewFactory, ProtectionProxyHandler protectionProxyHandler) {
		super();
		this.serverAvailable = ThreadPools.getThreadPool().submit(new PingJProdLicenseServerTask(logger));
		this.setLayout(GlobalStyles.growFillLayout());
		this.parentLicenseManagerDialog = parentDialog;
		this.parentDialog = dialog;
		this.viewFactory = viewFactory;
		this.licenseService = LicenseBootstrap.getLicenseService();
		this.licenseManagers = this.licenseService.getProductLicenseManagers();
		this.viewHandlers = new ArrayList<>();
		this.protectionProxyHandler = protectionProxyHandler;
		this.buyLicenseAction = new BuyLicenseAction();
		// The fields that makePanel and the panel-creating methods read are all assigned above
		// this build step. closeHandler is set afterwards and is only read by onOk and
		// getCloseHandler.
		super.doBuild();
		EventBus.getEventBus().register(this);
		this.closeHandler = closeCallback;
		this.initCurrentOption(initialLicensedModule);
	}

	private void initCurrentOption(LicensedModule initialLicensedModule) {
		Iterator iterator = this.licenseManagers.iterator();

		while(iterator.hasNext()) {
			LicenseManagerService licenseManager = (LicenseManagerService)iterator.next();
			// Selects the first manager whose module is the same instance as the requested one; if
			// none matches, no option is set here.
			if (licenseManager.getLicensedModule() == initialLicensedModule) {
				this.setCurrentOption(licenseManager);
				break;
			}
		}

	}

	private Component makePanel(LicenseManagerService licenseManager) {
		String name = LicenseUtil.getModuleForLicense(licenseManager.getLicensedModule()).getName();
		// The outer container carries the module name as its layout constraint, and the inner
		// content panel is what the handler fills.
		JPanel container = (JPanel) this.panelBuilder.withPanelStyle(new ContainerWrapperStyle(name)).build();
		JPanel content = (JPanel) ((JPanelBuilder) ((JPanelBuilder) this.panelBuilder.withLayout(GlobalStyles.growFillLayout())).withBackground(GlobalStyles.defaultPanelBackgroundColor())).addTo(container);
		DefaultLicenseManagerViewHandler viewHandler = new DefaultLicenseManagerViewHandler(this.parentLicenseManagerDialog, licenseManager, this, content);
		// Handlers are kept so that release() can release each one; showCurrentLicense fills the
		// panel before it is returned.
		this.viewHandlers.add(viewHandler);
		viewHandler.showCurrentLicense();
		return container;
	}

	private void releaseViewHandlers() {
		viewHandlers.forEach(Releasable::release);
	}

	protected void createNorthPanel(JPanel jPanel) {
		// for overriding
	}

	protected void createSouthPanel(JPanel jPanel) {
		JPanel linkPanel = (JPanel) this.panelBuilder.withPanelStyle(this.styles.getHelpLinkPanelStyle()).addTo(jPanel);
		linkPanel.add(UISupport.createLabelLink("/_in-product/license-manager-dialog.html", "Learn about Licenses"));
	}

	protected void createCenterPanels(JPanel jPanel) {
		Iterator iterator = this.licenseManagers.iterator();

		while (iterator.hasNext()) {
			LicenseManagerService licenseManager = (LicenseManagerService) iterator.next();
			String name = LicenseUtil.getModuleForLicense(licenseManager.getLicensedModule()).getName();
			// Each panel is added under its module name, the same key that itemFor and textFor use
			// to map between names and managers.
			jPanel.add(this.makePanel(licenseManager), name);
		}

	}

	protected LicenseManagerService itemFor(String name) {
		Iterator iterator = this.licenseManagers.iterator();

		LicenseManagerService licenseManager;
		// Linear search that returns the first manager whose module name equals name, or null when
		// none does. If two managers share a name, the later ones cannot be reached by name.
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			licenseManager = (LicenseManagerService) iterator.next();
		} while (!LicenseUtil.getModuleForLicense(licenseManager.getLicensedModule()).getName().equals(name));

		return licenseManager;
	}

	protected String textFor(LicenseManagerService licenseManager) {
		return LicenseUtil.getModuleForLicense(licenseManager.getLicensedModule()).getName();
	}

	protected Icon iconFor(LicenseManagerService licenseManager) {
		// The full icon for a valid license, the disabled variant otherwise.
		return (Icon) (licenseManager.isLicenseValid() ? PRO_ICON : DISABLED_PRO_ICON);
	}

	protected Icon leadingIconFor(LicenseManagerService licenseManager) {
		ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
		boolean trialInfo = false;
		if (licenseInfo != null) {
			trialInfo = licenseInfo.isTrial();
		}

		// Shows the expired icon when the pro or trial license expired recently, or when the
		// license service reports no valid license at all. Otherwise it shows the expiring icon
		// for a trial or an expiring pro license, and the valid icon in all remaining cases. A new
		// ImageIcon is created on each call.
		return (Icon) (!licenseManager.hasProExpiredRecently() && !licenseManager.hasTrialExpiredRecently() && this.licenseService.hasValidLicense() ? (!trialInfo && !LicenseUtil.proLicenseExpires(licenseManager) ? UISupport.createImageIcon("/valid_license.png") : UISupport.createImageIcon("/expiring_license.png")) : UISupport.createImageIcon("/expired_license.png"));
	}

	protected String southLabelFor(LicenseManagerService licenseManager) {
		ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
		boolean trialInfo = false;
		if (licenseInfo != null) {
			trialInfo = licenseInfo.isTrial();
		}

		// Returns null, meaning no label, for a non-trial license that does not expire. Unlike
		// leadingIconFor, this method does not apply the service-wide hasValidLicense check.
		if (!licenseManager.hasProExpiredRecently() && !licenseManager.hasTrialExpiredRecently()) {
			if (!trialInfo && !LicenseUtil.proLicenseExpires(licenseManager)) {
				return null;
			} else {
				// For example, 5 days left gives "Expires in 5" followed by the word
				// StringUtils.maybePlural derives from "day" and 5; the long is cast to int only
				// for that call.
				long daysUntilExpiration = LicenseUtil.getDaysUntilExpiration(licenseInfo);
				String label = StringUtils.maybePlural("day", (int) daysUntilExpiration);
				return String.format("Expires in %s %s", daysUntilExpiration, label);
			}
		} else {
			return "Expired";
		}
	}

	protected boolean licenceOk(LicenseManagerService licenceManagerService) {
		// Accepts every manager.
		return true;
	}

	protected List<LicenseManagerService> allItems() {
		return this.licenseManagers;
	}

	protected Runnable activateTrialCallback() {
		// No trial-activation callback is supplied.
		return null;
	}

	protected void onOk(Object selected) {
		// The selection is ignored: OK only runs the close callback, which the dialog supplies as
		// its own dispose.
		this.closeHandler.run();
	}

	public void release() {
		// Counterpart to the event-bus registration in the constructor; the handlers are released
		// before the view unregisters.
		this.releaseViewHandlers();
		EventBus.getEventBus().unregister(this);
	}

	public ProtectionProxyHandler getProtectionProxyHandler() {
		return this.protectionProxyHandler;
	}

	public LicenseViewFactory getViewFactory() {
		return this.viewFactory;
	}

	public Dialog getParentDialog() {
		return this.parentDialog;
	}

	public BuyLicenseAction getBuyLicenseAction() {
		return this.buyLicenseAction;
	}

	public Runnable getCloseHandler() {
		return this.closeHandler;
	}

	public Future<Boolean> getServerAvailableFuture() {
		return this.serverAvailable;
	}

	@Handler
	public void handleLicenseLost(LicenseLostMessage message) {
		// Both license messages trigger the same full refresh of the entries.
		this.refreshItems();
	}

	@Handler
	public void handleLicenseUpdate(LicenseUpdatedMessage message) {
		this.refreshItems();
	}

	private static class ContainerWrapperStyle extends JPanelStyle {
		/**
		 * Sets the panel style fields directly: the fill layout, the module name as constraint and
		 * the default background.
		 */
		ContainerWrapperStyle(String name) {
			this.layout = GlobalStyles.growFillLayout();
			this.constraints = name;
			this.background = GlobalStyles.defaultPanelBackgroundColor();
		}
	}
}
