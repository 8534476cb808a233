/*
 * Builds the license panel for one licensed module when that module has no license of its own. The
 * supplier passed in picks the layout: either a "no valid license" call-to-action or a summary of
 * an active base license with a buy or trial offer. The constructor registers the view on the
 * event bus and release unregisters it. Lost, updated and trial-link messages whose module name
 * matches ask the callback holder to show the current license. Trial and buy buttons hand off to
 * StartTrialAction, BuyLicenseAction or the callback holder, and build always adds the
 * install-license button last.
 */
package com.welvitro.ready.license.ui.views;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.SBPanel;
import com.eviware.soapui.ui.BaseCallToActionPanel;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.events.LicenseTrialLinkFormedMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.ui.LicenseManagerMessages;
import com.welvitro.ready.license.ui.LicenseManagerView;
import com.welvitro.ready.license.ui.action.BuyLicenseAction;
import com.welvitro.ready.license.ui.action.StartTrialAction;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.LabelSize;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.components.designkit.labels.SBMultilineLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBMultilineLabelFactory;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Collections;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.engio.mbassy.listener.Handler;
import net.miginfocom.swing.MigLayout;

/**
 * Main panel showing license information and options when no valid licenses are installed.
 * <p>
 * Depending on whether there are other valid licenses it is showing minimally necessary information and
 * buttons for purchase/trial (depending on module).
 */
public class NoLicenseView extends BuilderBasedPanel implements Releasable {
	private final StartTrialAction startTrialAction;
	private final BuyLicenseAction buyLicenseAction;

	/**
	 * The supplier is called again each time an answer is needed (in build and after a trial
	 * start), so its result can change between calls.
	 */
	private final Supplier<Boolean> isAtLeastOneLicenseValid;
	private final LicenseManagerViewHandler callbackHolder;
	private final LicensedModule licensedModule;

	public NoLicenseView(StartTrialAction startTrialAction,
						 LicenseManagerService licenseManager,
						 LicenseManagerViewHandler callbackHolder,
						 Supplier<Boolean> isAtLeastOneLicenseValid
	) {
		this.startTrialAction = startTrialAction;
		this.buyLicenseAction = new BuyLicenseAction();
		this.licensedModule = licenseManager.getLicensedModule();
		this.callbackHolder = callbackHolder;
		this.isAtLeastOneLicenseValid = isAtLeastOneLicenseValid;

		// The view stays subscribed until release is called, so whoever owns it must call release
		// when discarding it.
		EventBus.getEventBus().register(this);
		// Only the layout of the style is used: the content row grows, and the last row is pushed
		// to the bottom.
		setLayout(new LicenseStyles.PanelWithFooterStyle().layout);
		doBuild();
	}

	private StartTrialAction.Parameters makeTrialActionParameters() {
		// No trial link or download key is known here, so both are passed as null.
		return makeTrialActionParameters(null, null);
	}

	private StartTrialAction.Parameters makeTrialActionParameters(URL trialLink, String downloadKey) {
		// The trial is requested for this single module only, as a one-element list.
		return new StartTrialAction.Parameters(
				Collections.singletonList(licensedModule),
				trialLink,
				downloadKey
		);
	}

	private void updateLicenseInformation(LicenseMessage message) {
		// Messages for other modules are ignored; whether the name matches is decided by
		// LicenseUtil.nameMatchesModule.
		if (LicenseUtil.nameMatchesModule(message.getLicensedModuleName(), licensedModule)) {
			callbackHolder.showCurrentLicense();
		}
	}

	private class BuyProAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			callbackHolder.onBuyLicense();
		}
	}

	private class StartTrialSwingAction extends AbstractAction {
		private final StartTrialAction.Parameters params;

		private StartTrialSwingAction(StartTrialAction.Parameters params) {
			this.params = params;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// After the trial action runs, the supplier is checked again. If a license is now
			// valid, an update message carrying this module's name is posted asynchronously, and
			// it reaches handleLicenseUpdate on every subscriber, this view included.
			startTrialAction.perform(ApplicationEnvironment.getWorkspace(), params);
			if (isAtLeastOneLicenseValid.get()) {
				EventBus.getEventBus().postAsync(new LicenseUpdatedMessage(licensedModule.name()));
			}
		}
	}

	/**
	 * Used only when no license is valid. The BUY PRO button is always added, and START PRO TRIAL
	 * is added only when trial activation is available for the module.
	 */
	private void buildNoValidLicensesPanel(JComponent parent) {
		String moduleName = licensedModule.getModernName();

		EmptyLicensePanel emptyLicensePanel = new EmptyLicensePanel(
				String.format("No valid %s license found", moduleName));

		JButton buyProButton = SBButtonBuilder.createPrimaryButton()
				.setAction(new BuyProAction())
				.setText("BUY PRO")
				.build();
		emptyLicensePanel.addComponent(buyProButton);

		if (LicenseUtil.isTrialActivationAvailable(licensedModule)) {
			JButton startTrialButton = SBButtonBuilder.createPrimaryButton()
					.setAction(new StartTrialSwingAction(makeTrialActionParameters()))
					.setText("START PRO TRIAL")
					.build();
			emptyLicensePanel.addComponent(startTrialButton);
		}

		// The call-to-action panel is wrapped in a grow-and-fill panel so it takes the whole
		// content row.
		JPanel panel = panelBuilder
				.withLayout(GlobalStyles.growFillLayout())
				.addTo(parent);
		panel.add(emptyLicensePanel);
	}

	private void buildButtonsPanel(JComponent parent) {
		JPanel panel = panelBuilder.withPanelStyle(new LicenseStyles.LeftButtonsPanelStyle()).addTo(parent);

		JButton button = SBButtonBuilder.createSecondaryButton()
				.setText("Install license...")
				.setTooltipText("Install the license to start using the product.")
				.build();
		// Installing a license is delegated entirely to the callback holder, which decides which
		// view comes next.
		button.addActionListener((e) -> callbackHolder.showAddNewLicense());
		panel.add(button);

	}

	/**
	 * When a base license is active, exactly one offer panel is added: the trial panel if trial
	 * activation is available, otherwise the buy panel.
	 */
	private void buildBuyOrGetTrialPanel(JComponent parent) {
		if (LicenseUtil.isTrialActivationAvailable(licensedModule)) {
			buildStartTrialPanel(parent);
		} else {
			buildBuyPanel(parent);
		}
	}

	private class BuyNowAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			// BuyLicenseAction receives null as its first argument and only the module.
			buyLicenseAction.perform(null, licensedModule);
		}
	}

	private void buildBuyPanel(JComponent parent) {
		JPanel panel = panelBuilder.withPanelStyle(new LinkButtonPanelStyle()).addTo(parent);

		JButton buyNowButton = SBButtonBuilder.createPrimaryButton()
				.setAction(new BuyNowAction())
				.setText("BUY NOW")
				.build();
		panel.add(buyNowButton);
	}

	private void buildStartTrialPanel(JComponent parent) {
		JPanel panel = panelBuilder.withPanelStyle(new LinkButtonPanelStyle()).addTo(parent);

		JButton activateTrialLink = SBButtonBuilder.createPrimaryButton()
				.setAction(new StartTrialSwingAction(makeTrialActionParameters()))
				.setText("START PRO TRIAL")
				.build();
		panel.add(activateTrialLink);

		SBLabel startProTrialLabel = SBLabelFactory.createDefaultLabelNoUppercase("Activation takes a few seconds. No download needed.")
				.labelSize(LabelSize.SMALL)
				.enabled(false)
				.build();
		startProTrialLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		panel.add(startProTrialLabel);
	}

	/**
	 * The status is always "Active" and the type always "Base", because this summary is built only
	 * when the supplier reports a valid license.
	 */
	private void buildBaseLicenseOverviewPanel(JComponent parent) {
		JPanel panel = panelBuilder.withPanelStyle(new LicenseStyles.LicensePropertiesPanelStyle()).addTo(parent);

		String moduleName = licensedModule.getModernName();

		SBLabel titleLabel = SBLabelFactory.createDefaultLabelNoUppercase(moduleName)
				.labelSize(LabelSize.H4)
				.build();
		titleLabel.setBorder(new EmptyBorder(8, 8, 8, 8));
		// Docking the title north puts it above the two-column grid created by "wrap 2", so the
		// labels that follow pair up as name and value.
		panel.add(titleLabel, "dock north");

		panel.add(SBLabelFactory.createDefaultLabelNoUppercase("Status:").labelSize(LabelSize.H6).build());
		panel.add(SBLabelFactory.createDefaultLabelNoUppercase("Active").labelSize(LabelSize.H6).build());

		panel.add(SBLabelFactory.createDefaultLabelNoUppercase("License Type:").labelSize(LabelSize.H6).build());
		SBLabel licenseTypeLabel = SBLabelFactory.createLabelWithIcon(LicenseManagerView.DISABLED_PRO_ICON)
				.text("Base")
				.labelSize(LabelSize.H6)
				.build();
		licenseTypeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		panel.add(licenseTypeLabel);

		// This empty label fills the first column so that the multiline message lands in the value
		// column.
		panel.add(SBLabelFactory.createDefaultLabelNoUppercase("").build());
		String licenseInfo = String.format(LicenseManagerMessages.BASE_S_MODULE_LICENSE_ACTIVATED_LABEL, moduleName);
		SBMultilineLabel multilineLabel = SBMultilineLabelFactory.createDefaultMultilineLabel(licenseInfo)
				.labelSize(LabelSize.H6)
				.build();
		// Fixing the preferred width at 500 makes the multiline text wrap; the height comes from
		// the label's minimum size, and the maximum height is capped at 50.
		multilineLabel.setPreferredSize(new Dimension(500, multilineLabel.getMinimumSize().height));
		multilineLabel.setMaximumSize(new Dimension(500, 50));
		panel.add(multilineLabel, "top");

	}

	/**
	 * Children are added in order under the footer layout, and the install-license panel is added
	 * last so it ends up in the bottom row.
	 */
	public void build() {
		if (isAtLeastOneLicenseValid.get()) {
			buildBaseLicenseOverviewPanel(this);
			buildBuyOrGetTrialPanel(this);
		} else {
			buildNoValidLicensesPanel(this);
		}
		buildButtonsPanel(this);
	}

	@Override
	public void release() {
		// Without unregistering, the event bus keeps delivering license messages to this view and
		// keeps a reference to it.
		EventBus.getEventBus().unregister(this);
	}

	@Handler
	public void handleLicenseLost(LicenseLostMessage message) {
		updateLicenseInformation(message);
	}

	@Handler
	public void handleLicenseUpdate(LicenseUpdatedMessage message) {
		updateLicenseInformation(message);
	}

	@Handler
	public void handleLicenseTrialLinkFormed(LicenseTrialLinkFormedMessage message) {
		updateLicenseInformation(message);
	}

	private static class EmptyLicensePanel extends BaseCallToActionPanel {

		private JPanel actionsPanel;

		EmptyLicensePanel(String message) {
			// The message and the actions sit in the middle row, with a growing row above and
			// below, so they stay vertically centred.
			super(new MigLayout("wrap", "0[grow, center]0", "0[grow, bottom]16[]16[grow, top]0"));
			setBorder(BorderFactory.createEmptyBorder());

			// Buttons added through addComponent stack in one centred column with 8-pixel gaps
			// between them.
			actionsPanel = new SBPanel(new MigLayout("wrap", "center", "0[]8[]8[]0"));

			addMessage(message);
			add(actionsPanel);
		}

		void addComponent(JComponent component) {
			actionsPanel.add(component);
		}

		// Background changes are ignored to keep the panel's own look
		@Override
		public void setBackground(Color background) {
		}
	}

	/**
	 * A single centred column that wraps after each child, so the trial button sits above its hint
	 * label.
	 */
	static class LinkButtonPanelStyle extends JPanelStyle {
		LinkButtonPanelStyle() {
			layout = new MigLayout("wrap", "0[grow, center]0", "0[]0");
			border = createTopLineBorder(8, 0, 8, 0);
		}
	}
}
