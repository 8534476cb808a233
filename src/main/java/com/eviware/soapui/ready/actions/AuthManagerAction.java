/*
 * Opens a modal dialog for managing a project's authorization profiles, titled with the active
 * environment's name. perform stores optional AuthManagerActionParams, and buildComponent hands
 * them to the inner AuthManagerDialog. That panel builds two tabs, then uses the params to pick
 * the open tab, a profile in the repository tab and a holder in the manager tab. changeButtons
 * turns the dialog's OK button into Close and hides Cancel. Both panels are built only when a
 * SoapUIPro license is present; otherwise each tab holds a button that runs the license-entry
 * action.
 */
package com.eviware.soapui.ready.actions;

import com.eviware.soapui.environmentspec.EnvironmentSpecController;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.AuthRepository.Impl.AuthManagerPanel;
import com.eviware.soapui.impl.AuthRepository.Impl.AuthRepositoryPanel;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JButtonBar;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.StaticLicenseFacade;
import com.welvitro.ready.license.ui.action.EnterMissingLicenseAction;
import com.welvitro.ready.ui.actions.toolbar.OpenProjectDependentModalDialogToolbarAction;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.tabbedpane.TabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@ActionConfiguration
public class AuthManagerAction extends OpenProjectDependentModalDialogToolbarAction implements Releasable {
	public static final int TAB_IDX_AUTH_REPOSITORY = 0;
	public static final int TAB_IDX_AUTH_MANAGER = 1;
	private static final int defaultTabIdx = TAB_IDX_AUTH_MANAGER;

	private static final String NAME = "Auth Manager";
	private static final String DESCRIPTION = "Configures Project Authorization Settings within active environment";
	/**
	 * Set only by the second constructor; when it is null, getName looks the project up from the
	 * target model item instead.
	 */
	private WsdlProjectPro project;
	/**
	 * Stored by perform and read by buildComponent when the dialog panel is created.
	 */
	private AuthManagerActionParams params;

	public AuthManagerAction() {
		super(NAME, DESCRIPTION);
	}

	public AuthManagerAction(WsdlProjectPro project) {
		super(NAME, DESCRIPTION);
		this.project = project;
	}

	/**
	 * Depth-first search through nested containers that returns the first JButtonBar in component
	 * order, or null if none is found.
	 */
	private JButtonBar findButtonBar(Container container) {
		Component[] tabs = container.getComponents();

		for (Component tab : tabs) {
			// Checked before the Container branch, so a matching bar is returned itself rather
			// than searched inside.
			if (tab instanceof JButtonBar)
				return (JButtonBar) tab;

			if (tab instanceof Container) {
				JButtonBar result = findButtonBar((Container) tab);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Builds the title from the active environment: an environment named "Default" gives "Auth
	 * Manager - Default". With no project or no controller, it falls back to the superclass name.
	 */
	@Override
	public String getName() {
		EnvironmentSpecController controller = null;

		if (project == null) {
			WsdlProjectPro project = (WsdlProjectPro) ModelSupport.getModelItemProject(getTargetModelItem());
			if (project != null) {
				controller = project.getEnvironmentSpecController();
			}
		} else {
			controller = project.getEnvironmentSpecController();
		}

		if (controller != null) {
			String envName = controller.getActiveEnvironmentName();
			return String.format("%s - %s", NAME, envName);
		}
		return super.getName();
	}

	@Override
	protected Component buildComponent(WsdlProjectPro project) {
		return new AuthManagerDialog(project, params);
	}

	/**
	 * Buttons are matched by their exact text; buttons with null text and components that are not
	 * buttons are left unchanged.
	 */
	@Override
	protected void changeButtons(JButtonBar buttonBar) {
		if (buttonBar != null) {
			for (Component comp : buttonBar.getComponents()) {
				if (comp instanceof JButton) {
					JButton button = (JButton) comp;
					String text = button.getText();
					if (text != null) {
						if (text.equals("OK")) {
							button.setText("Close");
						} else if (text.equals("Cancel")) {
							button.setVisible(false);
						}
					}
				}
			}
		}
	}

	@Override
	public void perform(WsdlProjectPro project, Object targetModelItem) {
		// Only an AuthManagerActionParams target replaces the params; any other target leaves the
		// value from an earlier call in place.
		if (targetModelItem instanceof AuthManagerActionParams) {
			this.params = (AuthManagerActionParams) targetModelItem;
		}
		setHelpUrl("/projects/requests/auth/index.html#auth-manager");

		super.perform(project, targetModelItem);
	}

	public static class AuthManagerActionParams {
		private String profileNameToSelect = null;
		private String holderNameToSelect = null;
		/**
		 * Defaults to the repository tab, index 0.
		 */
		private int tabIdxToOpen = TAB_IDX_AUTH_REPOSITORY;

		public String getProfileNameToSelect() {
			return profileNameToSelect;
		}

		public void setProfileNameToSelect(final String profileNameToSelect) {
			this.profileNameToSelect = profileNameToSelect;
		}

		public String getHolderNameToSelect() {
			return holderNameToSelect;
		}

		public void setHolderNameToSelect(final String holderName) {
			this.holderNameToSelect = holderName;
		}

		public int getTabIdxToOpen() {
			return tabIdxToOpen;
		}

		public void setTabIdxToOpen(final int tabIdxToOpen) {
			this.tabIdxToOpen = tabIdxToOpen;
		}
	}

	public class AuthManagerDialog extends JPanel implements AuthManagerPanel.AuthManagerPanelEventListener, Releasable {
		private WsdlProjectPro project;
		private AuthRepository authRepository;

		private JTabbedPane tabbedPane;
		private AuthRepositoryPanel authRepositoryPanel;
		private AuthManagerPanel authManagerPanel;

		/**
		 * Tabs must be built before applyParams, because opening a tab and selecting entries use
		 * the tab pane and the panels.
		 */
		public AuthManagerDialog(WsdlProjectPro project, AuthManagerActionParams params) {
			super(new BorderLayout());
			this.project = project;
			buildTabs();
			applyParams(params);
		}

		private void buildTabs() {
			tabbedPane = new TabbedPane();
			final JPanel tabPanel = UISupport.createTabPanel(tabbedPane, false);
			tabPanel.setBackground(GlobalStyles.Common.ALTERNATIVE_BACKGROUND_COLOR);
			add(tabPanel, BorderLayout.CENTER);

			tabbedPane.addTab("Auth Repository", buildAuthRepositoryTab());
			tabbedPane.addTab("Auth Manager", buildAuthManagerTab());
			// Only tab components that are JLabels are restyled. The selected one gets a colored
			// matte border (1 top and bottom, 2 left and right) with 6/7 padding inside, and every
			// other label loses its border.
			tabbedPane.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(final ChangeEvent e) {
					for (int i = 0; i < tabbedPane.getTabCount(); i++) {
						Component tabComponent = tabbedPane.getTabComponentAt(i);
						if (tabComponent instanceof JLabel) {
							JLabel label = (JLabel) tabComponent;
							if (i == tabbedPane.getSelectedIndex()) {
								label.setBorder(new CompoundBorder(new MatteBorder(1, 2, 1, 2, GlobalColors.PARADISE_BEACH_WATER), new EmptyBorder(6, 7, 6, 7)));
							} else {
								label.setBorder(BorderFactory.createEmptyBorder());
							}
						}
					}
				}
			});
			// While the tab pane has focus, the selected tab's label gets a 5/7 compound border,
			// which is cleared when focus leaves; unlike the change listener, this does not touch
			// the other tabs.
			tabbedPane.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(final FocusEvent e) {
					CompoundBorder border = UISupport.getCompoundBorder(5, 7, 5, 7);
					applyBorderToSelectedTab(border);
				}

				@Override
				public void focusLost(final FocusEvent e) {
					applyBorderToSelectedTab(BorderFactory.createEmptyBorder());
				}
			});

		}

		private void applyBorderToSelectedTab(final Border border) {
			for (int i = 0; i < tabbedPane.getTabCount(); i++) {
				Component tabComponent = tabbedPane.getTabComponentAt(i);
				if (tabComponent instanceof JLabel) {
					JLabel label = (JLabel) tabComponent;
					if (i == tabbedPane.getSelectedIndex()) {
						label.setBorder(border);
					}
				}
			}
		}

		private void applyParams(final AuthManagerActionParams params) {
			// Without params, the dialog keeps whichever tab the pane selected when the tabs were
			// added.
			if (params == null) {
				return;
			}

			// The tab is opened first, then the profile and holder are selected; each selection
			// does nothing when its name is empty or its panel was not built.
			openTab(params.getTabIdxToOpen());
			selectAuthProfile(params.getProfileNameToSelect());
			selectAuthProfileHolder(params.getHolderNameToSelect());
		}

		private Component buildAuthRepositoryTab() {
			if (StaticLicenseFacade.isValidLicensePresent(LicensedModule.SoapUIPro)) {
				try {
					// authRepository is assigned only here, so selectAuthProfile works only after
					// this tab is built. If the constructor throws, the field may be set while the
					// panel stays null, and the tab shows an error label.
					authRepository = project.getAuthRepository();
					authRepositoryPanel = new AuthRepositoryPanel(authRepository);
					return authRepositoryPanel;
				} catch (Exception e) {
					e.printStackTrace();
					return new JLabel("Error: Could not build an auth repository panel");
				}
			} else {
				return new JButton(EnterMissingLicenseAction.getInstance());
			}
		}

		private Component buildAuthManagerTab() {
			if (StaticLicenseFacade.isValidLicensePresent(LicensedModule.SoapUIPro)) {
				try {
					// Passes this dialog as the listener, so profiles discovered in the manager
					// panel reach onDiscoverProfile.
					authManagerPanel = new AuthManagerPanel(project.getAuthRepository(), this);
					return authManagerPanel;
				} catch (Exception e) {
					e.printStackTrace();
					return new JLabel("Error: Could not build an auth manager panel");
				}
			} else {
				return new JButton(EnterMissingLicenseAction.getInstance());
			}
		}

		public void selectAuthProfile(String name) {
			if (StringUtils.isNullOrEmpty(name)) {
				return;
			}

			// A name the repository has no entry for is ignored before the panel is asked to
			// select it.
			if (authRepository == null || authRepositoryPanel == null || authRepository.getEntry(name) == null) {
				return;
			}

			authRepositoryPanel.selectProfile(name);
		}

		public void selectAuthProfileHolder(String holderName) {
			if (StringUtils.isNullOrEmpty(holderName) || authManagerPanel == null) {
				return;
			}

			authManagerPanel.selectHolder(holderName, true);
		}


		public void openTab(final int idx) {
			// With assertions disabled, an index outside 0..1 reaches setSelectedIndex, which
			// throws IndexOutOfBoundsException for any index other than -1.
			assert idx >= TAB_IDX_AUTH_REPOSITORY && idx <= TAB_IDX_AUTH_MANAGER;

			tabbedPane.setSelectedIndex(idx);
		}


		/**
		 * Callback from AuthManagerPanel that selects the discovered profile in the repository
		 * panel without switching tabs.
		 */
		public void onDiscoverProfile(final String profileName) {
			selectAuthProfile(profileName);
		}

		@Override
		public void release() {
			// Only the manager panel is released; it is null when the license was missing or its
			// construction failed.
			if (authManagerPanel != null) {
				authManagerPanel.release();
			}
		}
	}

	@Override
	public void release() {
		// Removes this action from the event bus.
		EventBus.getEventBus().unregister(this);
	}
}
