/*
 * Builds a resizable, tabbed import dialog around a BaseApiDialogModel, with a fixed-width tab
 * area above a bottom button panel. The constructor runs initialize, so the content pane layout
 * and sizes exist before anything is added. load hooks a listener on the model's active tab that
 * refreshes a "swaggerhub" tab each time it becomes active, and dispose removes that same
 * listener. Cancelling sets a flag that callers read through isCancelled, and it reports the
 * active tab name to analytics.
 */
package com.welvitro.ready.ui.project.importapi;

import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.project.adding.CancelEvent;
import com.welvitro.ready.ui.project.SwaggerHubTab;
import com.welvitro.ready.ui.style.ImportApiDefinitionStyle;
import com.welvitro.soapui.ui.components.tabbedpane.DialogTabbedPaneUI;
import com.welvitro.soapui.ui.components.tabbedpane.TabbedPane;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialog;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialogModel.Tab;

import java.awt.Container;
import java.awt.Dimension;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class BaseApiDialog extends TabbedDialog {

	/**
	 * Width and height of the tab area; the height also fixes the first row in buildContentPane.
	 */
	protected static final int PREFERRED_CONTENT_WIDTH = 680;
	protected static final int PREFERRED_CONTENT_HEIGHT = 579;

	private static final MigLayout SWAGGER_HUB_TAB_PANEL_LAYOUT = new MigLayout("wrap", "16[fill,grow]16", "14[fill,grow]16");
	private static final MigLayout CONTENT_PANE_LAYOUT = new MigLayout("wrap, novisualpadding", "19[fill, grow]19",
			"18[fill, grow]12[]11");

	/**
	 * Kept in a field so dispose can remove exactly the instance that load added.
	 */
	private ChangeListener<Tab> swaggerHubRefreshListener;

	private Container contentPane;

	private boolean cancelled = false;

	public BaseApiDialog(BaseApiDialogModel model){
		super(model);
		initialize();
	}

	public void initialize(){
		setResizable(true);
		contentPane = getContentPane();
		contentPane.setLayout(CONTENT_PANE_LAYOUT);

		contentPane.setPreferredSize(new Dimension(PREFERRED_CONTENT_WIDTH, PREFERRED_CONTENT_HEIGHT));
		// The outer size leaves room for the layout gaps: 19 + 680 + 19 gives 718 px of content
		// width before the window insets.
		setPreferredSize(new Dimension(734, 687));
		setMinimumSize(new Dimension(734, 687));
	}

	@Override
	protected void load() {
		// Registered before super.load, so any active-tab change made while the base load runs
		// already reaches this listener.
		model.getTabsModel().active().addListener(swaggerHubRefreshListener = new ChangeListener<Tab>() {
			@Override
			public void changed(ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue) {
				// A null new value, as when the active tab is cleared, is ignored.
				if (newValue == null){
					return;
				}
				if (newValue.getType().equals("swaggerhub")){
					((SwaggerHubTab)newValue).updateSelectedTab();
				}
			}
		});
		super.load();
	}

	@Override
	protected void setTabPanelLayout(JPanel tabPanel, String type){
		// Only the "swaggerhub" tab gets its own insets (16 px at the sides, 14 at the top, 16 at
		// the bottom); every other type keeps the base layout.
		if (type.equals("swaggerhub")){
			tabPanel.setLayout(SWAGGER_HUB_TAB_PANEL_LAYOUT);
		} else {
			super.setTabPanelLayout(tabPanel,type);
		}
	}

	@Override
	protected void onCancel() {
		super.onCancel();
		// Set after the base cancel handling, so isCancelled reports a finished cancel.
		cancelled = true;
		Analytics.getAnalyticsManager().trackEvent(new CancelEvent(getActiveTabName()));
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void dispose() {
		model.getTabsModel().active().removeListener(swaggerHubRefreshListener);
		super.dispose();
	}

	protected JPanel buildContentPane() {
		// The column is fixed at 680 px for minimum, preferred and maximum, and the first row
		// takes PREFERRED_CONTENT_HEIGHT (579), so the tabs don't resize with their content; the
		// second row holds the buttons.
		JPanel contentPanel = new JPanel(new MigLayout("wrap, novisualpadding", "19[680:680:680,fill]19",
				"18[" + PREFERRED_CONTENT_HEIGHT + ",fill]12[]11"));

		TabbedPane tabs = buildTabbedPane();
		tabs.setUI(new DialogTabbedPaneUI());
		setBackgroundTabbedPaneComponents(ImportApiDefinitionStyle.TABS_PANEL_BACKGROUND);
		contentPanel.add(tabs);

		JPanel buttonsPanel = buildBottomButtonsPanel();
		buttonsPanel.setBackground(ImportApiDefinitionStyle.BUTTONS_PANEL_BACKGROUND);
		contentPanel.add(buttonsPanel);

		contentPanel.setBackground(ImportApiDefinitionStyle.MAIN_PANEL_BACKGROUND);

		return contentPanel;
	}

	public void addDescriptionToContentPanel(String description) {
		// Relies on contentPane, which initialize sets from the constructor.
		contentPane.add(UISupport.buildDescription(description, null), "North");
	}
}
