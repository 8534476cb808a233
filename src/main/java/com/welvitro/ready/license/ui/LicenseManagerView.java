/*
 * Fills a selector panel with one card per license manager from LicenseState. Each card is named
 * by the module's display name and hosts a DefaultLicenseManagerViewHandler that shows that
 * license at once. The overridden hooks map list entries to names, icons and expiry text, and
 * resolve a selected name back to its manager. The view registers on the EventBus and calls
 * refreshItems when a license is lost or updated. release unregisters it and releases every
 * handler, and the owning dialog calls it from dispose. Through LicenseManagerViewData it gives
 * the handlers the factory, owner dialog, close handler and buy action.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.state.LicenseState;
import com.welvitro.ready.license.ui.action.BuyLicenseAction;
import com.welvitro.ready.license.ui.callback.DefaultLicenseManagerViewHandler;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewData;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.components.designkit.link.SBLink;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.style.JPanelStyle;
import com.welvitro.soapui.ui.view.SelectorPanel;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseManagerView extends SelectorPanel<Object> implements LicenseManagerViewData, Releasable {

    /**
     * Returned by iconFor: PRO_ICON for a valid license, DISABLED_PRO_ICON otherwise.
     */
    public static final ImageIcon PRO_ICON = ImageLoaderSingleton.INSTANCE.load("/pro.png");
    public static final ImageIcon DISABLED_PRO_ICON = ImageLoaderSingleton.INSTANCE.load("/pro-disabled.png");
    private static final Logger logger = LoggerFactory.getLogger(LicenseManagerView.class);
    private final List<LicenseManagerViewHandler> viewHandlers;
    private final LicenseViewFactory viewFactory;
    private final Dialog parentDialog;
    private final LicenseManagerDialog parentLicenseManagerDialog;
    /**
     * Read once at construction and used to build cards, preselect and resolve selections.
     * allItems instead queries licenseState on each call.
     */
    private final List<LicenseManagerService> licenseManagers;
    private final BuyLicenseAction buyLicenseAction;
    private final Runnable closeHandler;

    private final LicenseState licenseState;

    private final LicenseFacade licenseFacade;


    /**
     * viewHandlers, licenseManagers and the other fields are set before doBuild. closeHandler is
     * set only after doBuild, so nothing run during the build may rely on it.
     */
    LicenseManagerView(LicenseManagerDialog parentLicenseManagerDialog, Dialog owner, LicensedModule selectedModule, Runnable closeHandler,
                       LicenseViewFactory viewFactory, LicenseState licenseState, LicenseFacade licenseFacade) {
        setLayout(GlobalStyles.growFillLayout());
        this.parentLicenseManagerDialog = parentLicenseManagerDialog;
        this.parentDialog = owner;
        this.viewFactory = viewFactory;
        this.licenseState = licenseState;
        this.licenseFacade = licenseFacade;
        this.viewHandlers = new ArrayList<>();
        this.licenseManagers = licenseState.getLicenseManagers();
        this.buyLicenseAction = new BuyLicenseAction();

        doBuild();
        EventBus.getEventBus().register(this);

        this.closeHandler = closeHandler;
        // Preselects the card whose manager's module is the same object as selectedModule. With no
        // match, no option is set.
        initCurrentOption(selectedModule);
    }

    private void initCurrentOption(LicensedModule selectedModule) {
        for (LicenseManagerService licenseManager: licenseManagers) {
            final LicensedModule licensedModule = licenseManager.getLicensedModule();
            if (licensedModule == selectedModule) {
                setCurrentOption(licenseManager);
                break;
            }
        }
    }

    /**
     * The wrapper's style carries the module name as its layout constraint. The inner panel is
     * handed to a new handler, which is tracked so release() can free it and which renders the
     * current license right away.
     */
    private Component makePanel(LicensedModule licensedModule, LicenseManagerService licenseManager) {
        // use the add-on name as this will be displayed in the left hand side list
        final String containerName = LicenseUtil.getModuleForLicense(licensedModule).getName();
        final JPanel result = panelBuilder.withPanelStyle(new ContainerWrapperStyle(containerName)).build();

        final JPanel viewParentPanel = panelBuilder.withLayout(GlobalStyles.growFillLayout())
                .withBackground(GlobalStyles.defaultPanelBackgroundColor())
                .addTo(result);
        final LicenseManagerViewHandler viewHandler = new DefaultLicenseManagerViewHandler(parentLicenseManagerDialog, licenseManager, this, viewParentPanel, licenseFacade);
        viewHandlers.add(viewHandler);

        viewHandler.showCurrentLicense();

        return result;
    }

    private void releaseViewHandlers() {
        viewHandlers.forEach(Releasable::release);
    }

    @Override
    protected void createNorthPanel(JPanel parentPanel) {
        // No-op
    }

    @Override
    protected void createSouthPanel(JPanel parentPanel) {
        // Adds a help link to the license documentation page below the cards.
        JPanel helpLinkPanel = panelBuilder.withPanelStyle(styles.getHelpLinkPanelStyle()).addTo(parentPanel);
        SBLink helpLink = UISupport.createExternalSBLink("/_in-product/license-manager-dialog.html", "Learn about Licenses");
        helpLinkPanel.add(helpLink);
    }

    @Override
    protected void createCenterPanels(JPanel parentCardLayoutPanel) {
        // The card name is the same module display name that textFor returns and itemFor matches,
        // which lets a selection map back to its card. If two modules share a name, itemFor
        // resolves to the first one.
        for (LicenseManagerService licenseManager : licenseManagers) {
            final LicensedModule licensedModule = licenseManager.getLicensedModule();
            final String cardName = LicenseUtil.getModuleForLicense(licensedModule).getName();
            final Component card = makePanel(licensedModule, licenseManager);
            parentCardLayoutPanel.add(card, cardName);
        }
    }

    @Override
    protected Object itemFor(String selection) {
        for (LicenseManagerService item : licenseManagers) {
            final LicensedModule licensedModule = item.getLicensedModule();
            final String moduleName = LicenseUtil.getModuleForLicense(licensedModule).getName();
            if (moduleName.equals(selection)) {
                return item;
            }
        }

        // Returns null when no manager's module name equals the selection.
        return null;
    }

    @Override
    protected boolean licenceOk(Object item) {
        // Every item counts as licensed here, whatever its license state.
        return true;
    }

    @Override
    protected String textFor(Object object) {
        LicenseManagerService item = (LicenseManagerService) object;
        final LicensedModule licensedModule = item.getLicensedModule();
        return LicenseUtil.getModuleForLicense(licensedModule).getName();
    }

    @Override
    protected List allItems() {
        return licenseState.getLicenseManagers();
    }

    /**
     * Casts without a check, so every item passed in must be a LicenseManagerService.
     */
    @Override
    protected Icon iconFor(Object object) {
        LicenseManagerService item = (LicenseManagerService) object;
        return item.isLicenseValid() ? PRO_ICON : DISABLED_PRO_ICON;
    }

    /**
     * Expired wins if this license lapsed recently or no license at all is available. Next comes
     * expiring, for a trial or a pro license near expiry. Otherwise valid. Missing license info
     * counts as not a trial.
     */
    @Override
    protected Icon leadingIconFor(Object object) {
        LicenseManagerService item = (LicenseManagerService) object;

        ModuleLicenseInfo licenseInfo = item.getLicenseInfo();
        boolean isTrial = false;
        if (licenseInfo != null) {
            isTrial = licenseInfo.isTrial();
        }
        if (item.hasProExpiredRecently() || !licenseState.atLeastOneLicenseAvailable()) {
            return ImageLoaderSingleton.INSTANCE.load("/expired_license.png");
        } else if (isTrial || LicenseUtil.proLicenseExpires(item)) {
            return ImageLoaderSingleton.INSTANCE.load("/expiring_license.png");
        } else {
            return ImageLoaderSingleton.INSTANCE.load("/valid_license.png");
        }
    }

    /**
     * Unlike leadingIconFor, this shows "Expired" only for a recent lapse of this license. Trial
     * or expiring licenses get a days-left label, with the day count cast to int for the plural
     * form. All others return null.
     */
    @Override
    protected String southLabelFor(Object object) {
        LicenseManagerService item = (LicenseManagerService) object;

        ModuleLicenseInfo licenseInfo = item.getLicenseInfo();
        boolean isTrial = false;
        if (licenseInfo != null) {
            isTrial = licenseInfo.isTrial();
        }
        if (item.hasProExpiredRecently()) {
            return "Expired";
        } else if (isTrial || LicenseUtil.proLicenseExpires(item)) {
            long daysLeft = LicenseUtil.getDaysUntilExpiration(licenseInfo);
            String properlyEndedDays = StringUtils.maybePlural("day", (int) daysLeft);
            return String.format("Expires in %s %s", daysLeft, properlyEndedDays);
        } else {
            return null;
        }
    }

    @Override
    protected Runnable activateTrialCallback() {
        // No trial-activation callback is offered from this view.
        return null;
    }

    @Override
    protected void onOk(Object event) {
        // Runs the close handler. When the dialog built this view, that handler is its dispose.
        closeHandler.run();
    }

    /**
     * Releases every card's handler, then leaves the bus so no more refreshes reach a released
     * view.
     */
    @Override
    public void release() {
        releaseViewHandlers();
        EventBus.getEventBus().unregister(this);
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
    public Runnable getCloseHandler() {
        return closeHandler;
    }

    @Override
    public BuyLicenseAction getBuyLicenseAction() {
        return buyLicenseAction;
    }


    /**
     * Lost and updated messages both re-run refreshItems, so icons and expiry labels pick up the
     * changed license state.
     */
    @Handler
    public void handleLicenseLost(LicenseLostMessage message) {
        refreshItems();
    }

    @Handler
    public void handleLicenseUpdate(LicenseUpdatedMessage message) {
        refreshItems();
    }

    /**
     * The module name set as layout constraint matches the card name used when the card is added
     * in createCenterPanels.
     */
    private static class ContainerWrapperStyle extends JPanelStyle {
        ContainerWrapperStyle(String moduleName) {
            this.layout = GlobalStyles.growFillLayout();
            this.constraints = moduleName;
            this.background = GlobalStyles.defaultPanelBackgroundColor();
        }
    }
}
