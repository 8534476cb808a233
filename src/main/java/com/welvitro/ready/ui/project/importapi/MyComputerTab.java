/*
 * Import tab that takes a definition from a local file path. The source field is a file-hint field
 * whose file-dialog title, file type, extensions and hint follow the chosen definition. Each edit
 * tells the tabbed component listener whether the field holds real input. addApi and
 * getSelectedApi check that the text is a file path before importing it or handing it back, and
 * they close the parent window on success.
 */
package com.welvitro.ready.ui.project.importapi;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.SilentApiImporterFacade;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.project.adding.AddDefinitionEvent;
import com.welvitro.ready.ui.project.TabbedComponentMessage;
import com.welvitro.ready.ui.project.TabbedComponentType;
import com.welvitro.ready.ui.project.definitions.Definition;
import com.welvitro.ready.ui.style.ImportApiDefinitionStyle;
import com.welvitro.soapui.ui.components.filechooser.FileHintTextField;
import com.welvitro.soapui.ui.components.textfield.hinttextfield.HintTextField;

import javax.swing.JComponent;
import javax.swing.text.Document;

public class MyComputerTab extends BaseImportAPITab {

	private static final String TAB_TITLE = "My Computer";
	private static final String TAB_TYPE = "myComputer";
	private static final String HELP_URL = "https://docs.example/apis/add.html#definition";
	private static final String HELP_LINK = "Learn about using definitions";
	private static final String SPECIFY_FILE_PATH_ERROR = "Please specify the file path of the definition";

	private FileHintTextField definitionTextField = null;

	public MyComputerTab(WsdlProject project, Class<?> settingSetClass, int index) {
		super(project, settingSetClass, index);
	}

	@Override
	protected JComponent getDefinitionTextField() {
		// Created once; later calls reuse the same field.
		if (definitionTextField == null) {
			// Lists every supported format until a definition is chosen; updateDefinitionTextField
			// then replaces it with that definition's list.
			String hintText = SUPPORTED_DEFINITIONS_HINT + String.join(", ", SilentApiImporterFacade.getSupportedFormatNames());
			definitionTextField = buildFileHintField(hintText, null);
			HintTextField searchField = definitionTextField.getTextField();
			searchField.setBorder(ImportApiDefinitionStyle.createSearchFieldDefaultBorder());
			searchField.setDefaultBorder(ImportApiDefinitionStyle.createSearchFieldDefaultBorder());
			searchField.setHoverBorder(ImportApiDefinitionStyle.createSearchFieldHoverBorder());
			searchField.setBackground(ImportApiDefinitionStyle.SEARCH_FIELD_BACKGROUND);
		}

        definitionTextField.getTextField().getDocument().addDocumentListener(new DocumentListenerAdapter() {
            public void update(Document document) {
				String value = definitionTextField.getTextField().getText();
                // Text that is empty or begins with the hint prefix counts as no input, so the
                // listener sees true only once a real path is typed.
                tabbedComponentListener.onComponentChanged(new TabbedComponentMessage(
							value.length() != 0 && !value.startsWith(SUPPORTED_DEFINITIONS_HINT),
					TabbedComponentType.MY_COMPUTER));
            }
        });

		return definitionTextField;
	}

	@Override
	protected void updateDefinitionTextField(Definition definition) {
		definitionTextField.setTitle(definition.getOpenDialogTitle());
		definitionTextField.setFileType(definition.getOpenDialogFileType());
		// The prefix already ends in a space, so the hint carries two spaces before the list.
		definitionTextField.setHintText(SUPPORTED_DEFINITIONS_HINT + " " + definition.getSupportedDefinitions());
		definitionTextField.setExtensions(definition.getOpenDialogExtensions());
	}

	@Override
	public void addApi() {
		Definition selectedDefinition = getSelectedDefinition();
		// Tracked before validation, so an attempt with an invalid path is recorded too.
		Analytics.getAnalyticsManager().trackEvent(new AddDefinitionEvent(selectedDefinition.getDefinitionType().toAnalyticsType()));
		String definitionTextFieldValue = definitionTextField.getText();
		// Needs a non-empty value that PathUtils accepts as a file path; the path is trimmed
		// before import.
		if (PathUtils.isFilePath(definitionTextFieldValue) && !StringUtils.isNullOrEmpty(definitionTextFieldValue)) {
			if(addApi(selectedDefinition, definitionTextFieldValue.trim())) {
				// The window stays open after a failed import, so the user can correct the source.
				closeParentWindow();
			}
		} else {
			UISupport.showErrorMessage(SPECIFY_FILE_PATH_ERROR);
		}
	}

	@Override
	public String getSelectedApi() {
		String definitionTextFieldValue = definitionTextField.getText();
		// Unlike addApi, this returns the text untrimmed and imports nothing; the caller takes the
		// path and the window closes.
		if (!PathUtils.isFilePath(definitionTextFieldValue)) {
			UISupport.showErrorMessage(SPECIFY_FILE_PATH_ERROR);
			return null;
		}
		closeParentWindow();
		return definitionTextFieldValue;
	}

	public void setDefinition(String definition){
		// Null leaves the current text untouched.
		if (definition != null) {
			definitionTextField.getTextField().setText(definition);
		}
	}

	@Override
	public String getType() {
		return TAB_TYPE;
	}

	public String getTitle() {
		return TAB_TITLE;
	}

	@Override
	public String getHelpUrl() {
		return HELP_URL;
	}

	@Override
	public String getHelpLink() {
		return HELP_LINK;
	}

}
