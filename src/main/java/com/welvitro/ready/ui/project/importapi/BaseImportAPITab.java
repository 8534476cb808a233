/*
 * Shared base for import tabs that take a definition source in a text field and a protocol chosen
 * from a DefinitionRegistry combo box. buildComponent builds the source and protocol panel, then a
 * collapsible advanced-options panel, then restores the saved protocol and expanded state through
 * load. A protocol choice, made by the user or by load, goes through updateDefinitionComboBox. On
 * the Swing event thread, that method selects the protocol, lets the subclass adapt its text field
 * and swaps in the definition's options panel. save writes the choice back, and addApi imports the
 * entered source into the project and reports success as a boolean.
 */
package com.welvitro.ready.ui.project.importapi;

import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.CancelException;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.project.BaseTab;
import com.welvitro.ready.ui.project.definitions.Definition;
import com.welvitro.ready.ui.project.definitions.DefinitionRegistry;
import com.welvitro.ready.ui.style.ImportApiDefinitionStyle;
import com.welvitro.soapui.ui.components.TogglePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;

import javax.annotation.Nonnull;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public abstract class BaseImportAPITab extends BaseTab {

	/**
	 * Settings keys are appended to a caller-given prefix, so each prefix keeps its own protocol
	 * and expanded state.
	 */
	private static final String DEFINITION_TYPE_SETTING = "@definitionType";
	private static final String OPTIONS_EXPANDED_SETTING = "@optionsExpanded";
	private static final String SOURCE_LABEL = "Source";
	private static final String PROTOCOL_LABEL = "Protocol";
	protected static final String SUPPORTED_DEFINITIONS_HINT = "Supported Definitions: ";
	private static final String FAILED_TO_IMPORT_DEFINITION_ERROR = "Failed to import a definition";

	protected JComboBox<Definition> definitionComboBox;
	protected TogglePanel advancedOptionsPanel;
	protected DefinitionRegistry definitionRegistry;

	protected BaseImportAPITab(WsdlProject project, Class<?> settingSetClass, int index) {
		super(project, settingSetClass, index);
	}

	@Override
	protected JPanel buildComponent() {
		JPanel contentPanel = new JPanel( new MigLayout("wrap", "0[grow, fill]0", "0[]10[]0"));
		contentPanel.setBackground(ImportApiDefinitionStyle.MAIN_PANEL_BACKGROUND);
		contentPanel.add(buildDefinitionPanel());
		contentPanel.add(buildAdvancedPanel());
		// Runs last because load needs both the registry and the advanced-options panel built
		// above.
		load(getSettingsPrefix());
		return contentPanel;
	}

	protected Definition getSelectedDefinition() {
		return (Definition) definitionComboBox.getSelectedItem();
	}

	protected JPanel buildDefinitionPanel() {
		// Rows: source label, text field, a 20 px gap, protocol label, combo box.
		JPanel definitionPanel = new JPanel(new MigLayout("wrap", "0[]0", "0[]4[]20[]4[]10"));

		definitionPanel.setBackground(ImportApiDefinitionStyle.MAIN_PANEL_BACKGROUND);

		JLabel comboBoxLabel = buildLightLabel("Source");
		definitionPanel.add(comboBoxLabel);

		JComponent definitionTextField = getDefinitionTextField();
		// A zero preferred width leaves the width to the "pushx, growx" constraint below; only the
		// 24 px height is fixed.
		definitionTextField.setPreferredSize(new Dimension(0, 24));

		definitionPanel.add(definitionTextField, "pushx, growx");

		comboBoxLabel = buildLightLabel("Protocol");
		definitionPanel.add(comboBoxLabel);

		definitionRegistry = new DefinitionRegistry();
		definitionComboBox = buildComboBox(definitionRegistry);
		definitionComboBox.getAccessibleContext().setAccessibleName(PROTOCOL_LABEL + " :");
		definitionComboBox.addItemListener(event -> {
			// Deselection events are skipped, so a change of choice is handled once, for the new
			// item.
			if (event.getStateChange() == ItemEvent.SELECTED) {
				updateDefinitionComboBox((Definition) event.getItem());
			}
		});
		registerComboboxEnterKeyAction(definitionComboBox);

		definitionComboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component listCellRendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (cellHasFocus) {
					int count = definitionComboBox.getItemCount();
					// For example, focus on the second of five items gives "<item> selected 2 of
					// 5".
					String accessibleName = value + " selected " + (index + 1) + " of " + count;
					listCellRendererComponent.getAccessibleContext().setAccessibleName(accessibleName);
				}

				return listCellRendererComponent;
			}
		});

		// The "!" fixes the width: Mac gets 245 px and a 4 px left gap, other platforms get 225
		// px.
		String constraints = (UISupport.isMac()) ? "w 245!, gapleft 4" : "w 225!";
		definitionPanel.add(definitionComboBox, constraints);

		return definitionPanel;
	}

	protected JPanel buildAdvancedPanel() {
		JPanel advancedPanel = new JPanel( new MigLayout("","0[grow, fill]0", "0[grow, fill]0"));
		advancedPanel.setBackground(ImportApiDefinitionStyle.MAIN_PANEL_BACKGROUND);

		advancedOptionsPanel = new TogglePanel( "Advanced Options");
		advancedOptionsPanel.getAccessibleContext().setAccessibleName("Advanced Options");
		advancedOptionsPanel.getAccessibleContext().setAccessibleDescription("");
		advancedOptionsPanel.setBackground(ImportApiDefinitionStyle.MAIN_PANEL_BACKGROUND);
		advancedPanel.add(advancedOptionsPanel);
		return advancedPanel;
	}

	public void load(String prefix) {
		// Before buildDefinitionPanel has run there is nothing to restore into, so the call does
		// nothing.
		if (definitionRegistry == null) {
			return;
		}
		Settings settings = ApplicationEnvironment.getSettings();

		Definition definition = null;
		String type = settings.getString(prefix + DEFINITION_TYPE_SETTING, null);

		if (type != null) {
			definition = definitionRegistry.getDefinition(type);
		}

		// An unknown or missing saved type falls back to the registry's first definition, so the
		// registry must hold at least one.
		if (definition == null) {
			definition = definitionRegistry.getDefinitions().get(0);
		}
		updateDefinitionComboBox(definition);
		advancedOptionsPanel.setExpanded(settings.getBoolean(prefix + OPTIONS_EXPANDED_SETTING, false));
		// Set here at once, and set again later on the event thread by updateDefinitionComboBox.
		advancedOptionsPanel.setContentPanel(definition.getOptionsPanel(getSettingsPrefix(), getIndex()));
	}

	public void save(String prefix) {
		Definition selectedDefinition = (Definition) definitionComboBox.getSelectedItem();
		if (selectedDefinition == null) {
			return;
		}

		// The definition's own options are stored under the tab's settings prefix, while the type
		// and expanded flag below use the given prefix.
		selectedDefinition.save(getSettingsPrefix());

		Settings settings = ApplicationEnvironment.getSettings();
		settings.setString(prefix + DEFINITION_TYPE_SETTING, selectedDefinition.getDefinitionType().getName());
		settings.setBoolean(prefix + OPTIONS_EXPANDED_SETTING, advancedOptionsPanel.isExpanded());
	}

	/**
	 * Returns true when the import finished, when the user cancelled it, or when nothing was
	 * added. Returns false after showing an error for an invalid definition or for any other
	 * failure, which is also logged.
	 */
	public boolean addApi(Definition definition, @Nonnull String urlField) {
		try {
			ModelItem addedApi = definition.addApiToProject(getProject(), urlField);
			if (addedApi != null) {
				UISupport.selectAndShow(addedApi);
			}
		} catch (CancelException ignored) {
		} catch (InvalidDefinitionException e) {
			UISupport.showInvalidDefinitionExceptionMessage(e);
			return false;
		} catch (Exception e) {
			UISupport.showErrorMessage(FAILED_TO_IMPORT_DEFINITION_ERROR);
			Logging.logError(e, e.getMessage());
			return false;
		}
		return true;
	}

	protected void updateDefinitionComboBox(final Definition definition) {
		// Deferred to the event thread. Selecting an item that is already selected fires no new
		// SELECTED event, so this method and the item listener don't keep calling each other.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				definitionComboBox.setSelectedItem(definition);
				updateDefinitionTextField(definition);
				advancedOptionsPanel.setContentPanel(definition.getOptionsPanel(getSettingsPrefix(), getIndex()));
			}
		});
	}

	/**
	 * Lets each tab adapt its source field to the chosen definition; it is called from the
	 * deferred update, after getDefinitionTextField has built the field.
	 */
	protected abstract void updateDefinitionTextField(Definition definition);

	protected abstract JComponent getDefinitionTextField();

}
