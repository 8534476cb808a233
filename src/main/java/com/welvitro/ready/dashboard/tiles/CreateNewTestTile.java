/*
 * Builds a dashboard tile that offers quick ways to create new tests, with the choices shown
 * depending on which modules are licensed. getComponent lazily builds a BorderPane whose center is
 * swapped between an overview grid of create buttons and one pane for each licensed module, with a
 * combo box choosing between them. Whether each of the four module pane fields is null is the
 * shared state: the combo items, the pane count and the default selection are all derived from it.
 * License update and loss messages from the event bus rebuild or null those panes on the JavaFX
 * thread, then refill the combo and reselect. Test-creation actions run on the Swing event thread,
 * and onUnload ends the event bus registration that getComponent starts.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.actions.CreateEmptyProject;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.dashboard.TemplateTile;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.StaticLicenseFacade;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.ui.actions.file.AbstractQuickStartAction;
import com.welvitro.ready.ui.actions.file.QuickCreateFunctionalTestAction;
import com.welvitro.ready.ui.actions.file.QuickCreateLoadTestAction;
import com.welvitro.ready.ui.actions.file.QuickCreateSecureTestAction;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

public class CreateNewTestTile extends DashboardTileBase {
	private static final MessageSupport messages = MessageSupport.getMessages(CreateNewTestTile.class);
	public static final String TILE_NAME = messages.get("CreateNewTestTile.Name");
	private static final TemplateTile.DynamicTileType TILE_TYPE = TemplateTile.DynamicTileType.NEW_TEST;
	private static final ImageIcon TILE_IMAGE = ImageLoaderSingleton.INSTANCE.load("/tile-new-test.png");
	/**
	 * These display strings are both the combo items and the switch keys in
	 * showPaneForSelectedModule and initPane, so changing one changes both the visible text and
	 * the routing.
	 */
	private static final String ALL_MODULES = "All Tests";
	private static final String FUNCTIONAL = "Functional Test";
	private static final String LOAD = "Load Test";
	private static final String SECURE = "Security Test";
	private static final String SERVICEV = "Virtual API";
	/**
	 * A non-null module pane means that module's choices are available. allModulePane is the
	 * overview grid and is not counted by getInitializedPanesCount.
	 */
	private Pane securePane, serviceVPane, functionalPane, loadPane, allModulePane;
	private ComboBox<String> moduleCombo;
	private BorderPane mainPane;

	public CreateNewTestTile() {
		super(TILE_TYPE, TILE_NAME, messages.get("CreateNewTestTile.Description"));
	}

	@Override public ImageIcon getImage() {
		return TILE_IMAGE;
	}

	/**
	 * Each call reuses any pane already built and only builds the missing ones. Panes are not
	 * removed here when a license is absent; they are only nulled through handleLicenseLost.
	 */
	@Override public Node getComponent() {
		EventBus.getEventBus().register(this);
		if (mainPane == null) {
			buildMainPane();
		}

		// Queried again on every call, so a license change between calls adds the newly licensed
		// module's pane the next time the tile is shown.
		List<LicensedModule> licensedModules = getLicensedModules();
		if (allModulePane == null) {
			allModulePane = getCreateNewTestPane();
		}

		// One license gates two panes: functional and security tests come from the same module
		// check.
		if (licensedModules.contains(LicensedModule.SoapUIPro) || licensedModules.contains(LicensedModule.SoapUING)) {
			if (functionalPane == null) {
				initPane(FUNCTIONAL);
			}
			if (securePane == null) {
				initPane(SECURE);
			}
		}

		if (licensedModules.contains(LicensedModule.LoadUI) && loadPane == null) {
			initPane(LOAD);
		}
		if (licensedModules.contains(LicensedModule.ServiceV) && serviceVPane == null) {
			initPane(SERVICEV);
		}

		// The combo has to be refilled before refreshModuleSelection runs, because that method
		// selects items by their text.
		populateModuleComboBox();
		refreshModuleSelection();
		return mainPane;
	}

	@Override public boolean canHandleHistoricData() {
		return false;
	}

	private void buildMainPane() {
		mainPane = new BorderPane();
		moduleCombo = getModuleCombo();
		moduleCombo.getStyleClass().addAll("test-suite-stat-combo", "clickable-object");
		// Clearing the selection in populateModuleComboBox changes the value to null, which fires
		// this action; showPaneForSelectedModule maps that null to the overview pane.
		moduleCombo.setOnAction(event -> {
			ComboBox comboBox = (ComboBox) event.getSource();
			String selectedModule = (String) comboBox.getSelectionModel().getSelectedItem();
			showPaneForSelectedModule(selectedModule);
		});
	}

	/**
	 * Created on first use from either buildMainPane or getPeriodChooser, so both return the same
	 * combo whichever is called first.
	 */
	private ComboBox getModuleCombo() {
		if (moduleCombo == null) {
			moduleCombo = DashboardGuiElements.createSVGImageComboBox();
		}
		return moduleCombo;
	}

	/**
	 * The module combo fills the header slot that other tiles use for a period chooser.
	 */
	@Override public Optional<Node> getPeriodChooser() {
		return Optional.of(getModuleCombo());
	}

	/**
	 * The default branch covers ALL_MODULES and any text not listed, so both show the overview
	 * grid.
	 */
	private void showPaneForSelectedModule(String selectedModule) {
		if (selectedModule == null) {
			selectedModule = ALL_MODULES;
		}
		switch (selectedModule) {
		case FUNCTIONAL:
			mainPane.setCenter(functionalPane);
			break;
		case SECURE:
			mainPane.setCenter(securePane);
			break;
		case LOAD:
			mainPane.setCenter(loadPane);
			break;
		case SERVICEV:
			mainPane.setCenter(serviceVPane);
			break;
		default:
			mainPane.setCenter(allModulePane);
			break;
		}
		// This lookup runs only once mainPane has a parent. If no Label is found, the title
		// stays unchanged.
		Node label = mainPane.getParent() == null ? null
				: mainPane.getParent().lookup(DashboardPanel.getTileTitleCssSelector(this, true));

		// Selecting "Load Test" sets the title to "New Load Test"; selecting "All Tests" restores
		// TILE_NAME.
		if (label instanceof Label) {
			if (!selectedModule.equalsIgnoreCase(ALL_MODULES)) {
				((Label) label).setText("New " + selectedModule);
			} else {
				((Label) label).setText(TILE_NAME);
			}
		}
	}

	/**
	 * Builds the overview without checking licenses. addColumn appends below existing cells, so
	 * column 0 holds functional, load and empty project, and column 1 holds security and virtual
	 * API. Button texts come from each action's "Name" value.
	 */
	private BorderPane getCreateNewTestPane() {
		BorderPane pane = new BorderPane();
		pane.setMaxWidth(420d);
		Label createNewTestLabel = new Label(messages.get("CreateNewTestTile.Create.New.Test.Label"));
		createNewTestLabel.getStyleClass().add("default-text");
		pane.setTop(createNewTestLabel);
		GridPane gridPane = new GridPane();
		gridPane.setStyle("-fx-padding: 5px 0px 0px 0px");
		gridPane.setHgap(30d);
		gridPane.setVgap(20d);

		QuickCreateFunctionalTestAction createFunctionalTestAction = new QuickCreateFunctionalTestAction();
		Button functionalTestButton = createNewTestButton((String) createFunctionalTestAction.getValue("Name"));
		functionalTestButton.getStyleClass().add("clickable-object");
		functionalTestButton.setOnAction(event -> performQuickStartAction(createFunctionalTestAction));
		gridPane.addColumn(0, functionalTestButton);

		QuickCreateSecureTestAction createSecureTestAction = new QuickCreateSecureTestAction();
		Button createSecureTestButton = createNewTestButton((String) createSecureTestAction.getValue("Name"));
		createSecureTestButton.getStyleClass().add("clickable-object");
		createSecureTestButton.setOnAction(event -> performQuickStartAction(createSecureTestAction));
		gridPane.addColumn(1, createSecureTestButton);

		QuickCreateLoadTestAction createLoadTestAction = new QuickCreateLoadTestAction();
		Button createLoadTestButton = createNewTestButton((String) createLoadTestAction.getValue("Name"));
		createLoadTestButton.getStyleClass().add("clickable-object");
		createLoadTestButton.setOnAction(event -> performQuickStartAction(createLoadTestAction));
		gridPane.addColumn(0, createLoadTestButton);

		QuickCreateVirtAction createVirtAction = new QuickCreateVirtAction();
		Button createVirtButton = createNewTestButton((String) createVirtAction.getValue("Name"));
		createVirtButton.getStyleClass().add("clickable-object");
		createVirtButton.setOnAction(event -> performQuickStartAction(createVirtAction));
		gridPane.addColumn(1, createVirtButton);

		CreateEmptyProject createEmptyProject = new CreateEmptyProject();
		Button createEmptyProjectButton = createNewTestButton(createEmptyProject.getName());
		createEmptyProjectButton.getStyleClass().add("clickable-object");
		// The empty-project action is Swing based, so the click handler on the JavaFX thread hands
		// it to the Swing event thread and passes no event.
		createEmptyProjectButton.setOnAction(event -> SwingUtilities
				.invokeLater(() -> createEmptyProject.perform((WorkspaceImpl) ApplicationEnvironment.getWorkspace(), null)));
		gridPane.addColumn(0, createEmptyProjectButton);

		pane.setCenter(gridPane);
		return pane;
	}

	/**
	 * Builds a fresh list from the license facade, checking SoapUIPro, LoadUI and ServiceV in that
	 * order; a module is added only when a valid license for it is present.
	 */
	private List<LicensedModule> getLicensedModules() {
		List<LicensedModule> licensedModules = new ArrayList<>();
		addLicensedModule(licensedModules, LicensedModule.SoapUIPro);
		addLicensedModule(licensedModules, LicensedModule.LoadUI);
		addLicensedModule(licensedModules, LicensedModule.ServiceV);
		return licensedModules;
	}

	private void addLicensedModule(List<LicensedModule> licensedModules, LicensedModule licensedModule) {
		if (StaticLicenseFacade.isValidLicensePresent(licensedModule)) {
			licensedModules.add(licensedModule);
		}
	}

	/**
	 * One action instance is shared by the three buttons, and each button opens its wizard with a
	 * different preselected option: definition file, REST URL or existing API project.
	 */
	private VBox getNewFunctionalTestPane() {
		VBox newFunctionalTestPane = createVBoxForNewTestPane();
		Label label = new Label(messages.get("CreateNewTestTile.Create.New.Functional.Test.Label"));
		label.getStyleClass().add("default-text");

		QuickCreateFunctionalTestAction createFunctionalTestAction = new QuickCreateFunctionalTestAction();
		Button descriptionFileButton = createTestFromButton(messages.get("CreateNewTestTile.Description.File.Button"));
		descriptionFileButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		descriptionFileButton
				.setOnAction(event -> showWizard(createFunctionalTestAction, QuickCreateFunctionalTestAction.DEFINITION_OPTION));
		Button urlButton = createTestFromButton(messages.get("CreateNewTestTile.Url.Button"));
		urlButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		urlButton.setOnAction(event -> showWizard(createFunctionalTestAction, QuickCreateFunctionalTestAction.REST_URL_OPTION));
		Button readyApiProjectButton = createTestFromButton(messages.get("CreateNewTestTile.Ready.Api.Project.Button"));
		readyApiProjectButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		readyApiProjectButton.setOnAction(event -> showWizard(createFunctionalTestAction, QuickCreateFunctionalTestAction.EXISTING_API));
		newFunctionalTestPane.getChildren().addAll(label, descriptionFileButton, urlButton, readyApiProjectButton);
		return newFunctionalTestPane;
	}

	private VBox getNewLoadTestPane() {
		VBox newLoadTestPane = createVBoxForNewTestPane();
		Label label = new Label(messages.get("CreateNewTestTile.Create.New.Load.Test.Label"));
		label.getStyleClass().add("default-text");
		QuickCreateLoadTestAction createLoadTestAction = new QuickCreateLoadTestAction();
		Button descriptionFileButton = createTestFromButton(messages.get("CreateNewTestTile.Description.File.Button"));
		descriptionFileButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		descriptionFileButton
				.setOnAction(event -> showWizard(createLoadTestAction, QuickCreateLoadTestAction.DEFINITION_OPTION));
		Button urlButton = createTestFromButton(messages.get("CreateNewTestTile.Url.Button"));
		urlButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		urlButton.setOnAction(event -> showWizard(createLoadTestAction, QuickCreateLoadTestAction.REST_URL_OPTION));
		Button readyApiTestCaseButton = createTestFromButton(messages.get("CreateNewTestTile.Ready.Test.Case.Button"));
		readyApiTestCaseButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		// This option is passed as a literal string, not as a constant of the action class.
		readyApiTestCaseButton.setOnAction(event -> showWizard(createLoadTestAction, "Test Case"));
		newLoadTestPane.getChildren().addAll(label, descriptionFileButton, urlButton, readyApiTestCaseButton);
		return newLoadTestPane;
	}

	/**
	 * Follows the same pattern as the functional pane, but the third option uses the security
	 * action's own existing-API constant.
	 */
	private VBox getNewSecureTestPane() {
		VBox newSecureTestPane = createVBoxForNewTestPane();
		Label label = new Label(messages.get("CreateNewTestTile.Create.New.Secure.Test.Label"));
		label.getStyleClass().add("default-text");
		QuickCreateSecureTestAction createSecureTestAction = new QuickCreateSecureTestAction();
		Button descriptionFileButton = createTestFromButton(messages.get("CreateNewTestTile.Description.File.Button"));
		descriptionFileButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		descriptionFileButton
				.setOnAction(event -> showWizard(createSecureTestAction, QuickCreateSecureTestAction.DEFINITION_OPTION));
		Button urlButton = createTestFromButton(messages.get("CreateNewTestTile.Url.Button"));
		urlButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		urlButton.setOnAction(event -> showWizard(createSecureTestAction, QuickCreateSecureTestAction.REST_URL_OPTION));
		Button readyApiProjectButton = createTestFromButton(messages.get("CreateNewTestTile.Ready.Api.Project.Button"));
		readyApiProjectButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		readyApiProjectButton
				.setOnAction(event -> showWizard(createSecureTestAction, QuickCreateSecureTestAction.EXISTING_API_OPTION));
		newSecureTestPane.getChildren().addAll(label, descriptionFileButton, urlButton, readyApiProjectButton);
		return newSecureTestPane;
	}

	/**
	 * The virtual API pane offers recorded traffic and REST resources in place of the URL and
	 * project options.
	 */
	private VBox getNewVirtApiPane() {
		VBox newVirtApiPane = createVBoxForNewTestPane();
		Label label = new Label(messages.get("CreateNewTestTile.Create.New.Virt.Api.Label"));
		label.getStyleClass().add("default-text");
		QuickCreateVirtAction createVirtAction = new QuickCreateVirtAction();
		Button descriptionFileButton = createTestFromButton(messages.get("CreateNewTestTile.Description.File.Button"));
		descriptionFileButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		descriptionFileButton
				.setOnAction(event -> showWizard(createVirtAction, QuickCreateVirtAction.DEFINITION_OPTION));
		Button recordedTrafficButton = createTestFromButton(messages.get("CreateNewTestTile.Recorded.Traffic.Button"));
		recordedTrafficButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		recordedTrafficButton
				.setOnAction(event -> showWizard(createVirtAction, QuickCreateVirtAction.RECORDED_TRAFFIC_OPTION));
		Button restResourceButton = createTestFromButton(messages.get("CreateNewTestTile.Rest.Resource.Button"));
		restResourceButton.getStyleClass().addAll("clickable-object", "create-test-tile-button");
		restResourceButton
				.setOnAction(event -> showWizard(createVirtAction, QuickCreateVirtAction.REST_RESOURCES_OPTION));
		newVirtApiPane.getChildren().addAll(label, descriptionFileButton, recordedTrafficButton, restResourceButton);
		return newVirtApiPane;
	}

	/**
	 * The default style classes are cleared, so only the two create-new-test classes style these
	 * overview buttons. The minimum size is 220 by 50.
	 */
	private Button createNewTestButton(String text) {
		Button button = new Button(text);
		button.getStyleClass().clear();
		button.getStyleClass().addAll("create-new-test-button", "create-new-test-button-border");
		button.setMinSize(220d, 50d);
		return button;
	}

	/**
	 * Lets each option button fill the VBox width and share any extra height with its siblings.
	 */
	private Button createTestFromButton(String text) {
		Button button = new Button(text);
		button.getStyleClass().add("create-new-test-from-button");
		button.setMaxWidth(Double.MAX_VALUE);
		VBox.setVgrow(button, Priority.ALWAYS);
		return button;
	}

	/**
	 * Each module pane is capped at 420 wide, the same as the overview pane, so switching panes
	 * keeps the tile width.
	 */
	private VBox createVBoxForNewTestPane() {
		VBox vBox = new VBox();
		vBox.setSpacing(15d);
		vBox.setMaxWidth(420d);
		return vBox;
	}

	/**
	 * The wizard dialog is Swing, so it is opened on the Swing event thread rather than from the
	 * JavaFX click handler.
	 */
	private void showWizard(AbstractQuickStartAction action, String selectedOption) {
		SwingUtilities.invokeLater(() -> UISupport.showDialog(action.getWizardDialog(selectedOption)));
	}

	/**
	 * Replaces the named field with a newly built pane; an unknown name does nothing.
	 */
	private void initPane(String paneName) {
		switch (paneName) {
		case FUNCTIONAL:
			functionalPane = getNewFunctionalTestPane();
			break;
		case SECURE:
			securePane = getNewSecureTestPane();
			break;
		case LOAD:
			loadPane = getNewLoadTestPane();
			break;
		case SERVICEV:
			serviceVPane = getNewVirtApiPane();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the items from scratch. "All Tests" is added only when more than one module pane
	 * exists; for example, functional and security panes give "All Tests", "Functional Test",
	 * "Security Test", and a lone load pane gives just "Load Test".
	 */
	private void populateModuleComboBox() {
		List<LicensedModule> licensedModules = getLicensedModules();
		ObservableList<String> comboItems = FXCollections.observableArrayList();
		moduleCombo.getSelectionModel().clearSelection();
		moduleCombo.getItems().clear();
		if (getInitializedPanesCount() > 1) {
			comboItems.add(ALL_MODULES);
		}
		if (licensedModules.contains(LicensedModule.SoapUIPro) || licensedModules.contains(LicensedModule.SoapUING)) {
			if (functionalPane != null) {
				comboItems.add(FUNCTIONAL);
			}
			if (securePane != null) {
				comboItems.add(SECURE);
			}
		}
		if (licensedModules.contains(LicensedModule.LoadUI) && loadPane != null) {
			comboItems.add(LOAD);
		}
		if (licensedModules.contains(LicensedModule.ServiceV) && serviceVPane != null) {
			comboItems.add(SERVICEV);
		}

		moduleCombo.setItems(comboItems);
		// Enter or Space opens the popup for keyboard users. Each call sets a new handler that
		// replaces the previous one.
		moduleCombo.setOnKeyPressed(e -> {
			if ((e.getCode() == KeyCode.ENTER || e.getCode() == KeyCode.SPACE) && moduleCombo.isFocused()) {
				moduleCombo.show();
				e.consume();
			}
		});
	}

	/**
	 * Platform.runLater moves the pane and combo changes onto the JavaFX application thread, since
	 * they modify scene nodes.
	 */
	@Handler private void licenseUpdated(LicenseUpdatedMessage message) {
		Platform.runLater(() -> refreshPanesList(message.getLicensedModuleName(), false));
	}

	@Handler public void handleLicenseLost(LicenseLostMessage message) {
		Platform.runLater(() -> refreshPanesList(message.getLicensedModuleName(), true));
	}

	/**
	 * Maps a module name to the panes it controls; a bundle name affects all four. Names not
	 * listed change no pane but still refill the combo and reselect.
	 */
	private void refreshPanesList(String moduleName, boolean licenseLost) {
		if (moduleName.equals(LicensedModule.SoapUIPro.name()) || moduleName.equals(LicensedModule.SoapUING.name())) {
			initOrRemovePane(FUNCTIONAL, licenseLost);
			initOrRemovePane(SECURE, licenseLost);
		} else if (moduleName.equals(LicensedModule.LoadUI.name())) {
			initOrRemovePane(LOAD, licenseLost);
		} else if (moduleName.equals(LicensedModule.ServiceV.name())) {
			initOrRemovePane(SERVICEV, licenseLost);
		} else if (moduleName.equals(LicensedModule.ReadyAPIBundle.name())) {
			initOrRemovePane(FUNCTIONAL, licenseLost);
			initOrRemovePane(SECURE, licenseLost);
			initOrRemovePane(LOAD, licenseLost);
			initOrRemovePane(SERVICEV, licenseLost);
		}
		populateModuleComboBox();
		refreshModuleSelection();
	}

	/**
	 * With exactly one module pane, only one branch below finds a non-null field, so that pane is
	 * shown and selected. With zero or several panes, the overview is shown, rebuilt first if
	 * needed.
	 */
	private void refreshModuleSelection() {
		if (getInitializedPanesCount() == 1) {
			if (functionalPane != null) {
				mainPane.setCenter(functionalPane);
				moduleCombo.getSelectionModel().select(FUNCTIONAL);
			}
			if (securePane != null) {
				mainPane.setCenter(securePane);
				moduleCombo.getSelectionModel().select(SECURE);
			}
			if (loadPane != null) {
				mainPane.setCenter(loadPane);
				moduleCombo.getSelectionModel().select(LOAD);
			}
			if (serviceVPane != null) {
				mainPane.setCenter(serviceVPane);
				moduleCombo.getSelectionModel().select(SERVICEV);
			}
		} else {
			if (allModulePane == null) {
				allModulePane = getCreateNewTestPane();
			}
			mainPane.setCenter(allModulePane);
			moduleCombo.getSelectionModel().select(ALL_MODULES);
			// Runs after the overview is selected, so it can replace that choice in the
			// functional-plus-security case.
			handleCombinedLicense();
		}
	}

	// When only the functional and security panes exist, start with the functional one
	private void handleCombinedLicense() {
		if (getInitializedPanesCount() == 2 && functionalPane != null && securePane != null) {
			mainPane.setCenter(functionalPane);
			moduleCombo.getSelectionModel().select(FUNCTIONAL);
		}
	}

	/**
	 * Removing only nulls the field. Adding builds a pane only when none exists, so an existing
	 * pane and its buttons are kept.
	 */
	private void initOrRemovePane(String paneName, boolean remove) {
		switch (paneName) {
		case FUNCTIONAL:
			if (remove) {
				functionalPane = null;
			} else if (functionalPane == null) {
				initPane(FUNCTIONAL);
			}
			break;
		case SECURE:
			if (remove) {
				securePane = null;
			} else if (securePane == null) {
				initPane(SECURE);
			}
			break;
		case LOAD:
			if (remove) {
				loadPane = null;
			} else if (loadPane == null) {
				initPane(LOAD);
			}
			break;
		case SERVICEV:
			if (remove) {
				serviceVPane = null;
			} else if (serviceVPane == null) {
				initPane(SERVICEV);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Counts the four module panes; the overview grid is never counted, so the result is 0 to 4.
	 */
	private int getInitializedPanesCount() {
		int count = 0;
		if (functionalPane != null) {
			count++;
		}
		if (loadPane != null) {
			count++;
		}
		if (serviceVPane != null) {
			count++;
		}
		if (securePane != null) {
			count++;
		}
		return count;
	}

	/**
	 * Ends the registration made in getComponent, so license messages no longer reach this tile.
	 */
	@Override public void onUnload() throws Exception {
		EventBus.getEventBus().unregister(this);
	}
}
