/*
 * Import tab that takes a definition from a URL typed into a hint text field. Only the hint
 * changes with the chosen definition. Each edit reports to the tabbed component listener whether
 * real input is present. addApi and getSelectedApi accept the text only when PathUtils sees it as
 * a valid URI; they then import it or return it and close the parent window.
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
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;
import com.welvitro.soapui.ui.components.textfield.hinttextfield.HintTextField;

import javax.swing.JComponent;
import javax.swing.text.Document;

public class URLTab extends BaseImportAPITab {
	private static final String HELP_URL = "https://docs.example/apis/add.html#definition";
	private static final String HELP_LINK = "Learn about using definitions";
	private static final String TAB_TITLE = "URL";
	private static final String TAB_TYPE = "url";
	private static final String SPECIFY_URL_ERROR = "Please specify the URL of the definition";

	private HintTextField definitionTextField;

	public URLTab(WsdlProject project, Class<?> settingSetClass, int index) {
		super(project, settingSetClass, index);
	}

	@Override
	protected JComponent getDefinitionTextField() {
		// Built on first call and reused afterwards.
		if (definitionTextField == null) {
			// Lists every supported format until a definition is chosen.
			String hintText = SUPPORTED_DEFINITIONS_HINT + String.join(", ", SilentApiImporterFacade.getSupportedFormatNames());
			definitionTextField = TextFieldFactory.createHintTextField(hintText);
			definitionTextField.setBorder(ImportApiDefinitionStyle.createSearchFieldDefaultBorder());
			definitionTextField.setDefaultBorder(ImportApiDefinitionStyle.createSearchFieldDefaultBorder());
			definitionTextField.setHoverBorder(ImportApiDefinitionStyle.createSearchFieldHoverBorder());
			definitionTextField.setBackground(ImportApiDefinitionStyle.SEARCH_FIELD_BACKGROUND);
		}

        definitionTextField.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            public void update(Document document) {
				String value = definitionTextField.getText();
                // Empty text, or text starting with the hint prefix, reports no input, so the
                // listener sees true only once a real URL is typed.
                tabbedComponentListener.onComponentChanged(new TabbedComponentMessage(
						value.length() != 0 && !value.startsWith(SUPPORTED_DEFINITIONS_HINT),
					TabbedComponentType.URL));
            }
        });

		return definitionTextField;
	}

	@Override
	protected void updateDefinitionTextField(Definition definition) {
		// Replaces the all-formats hint set at creation; the prefix ends in a space, so two spaces
		// come before the list.
		definitionTextField.setHintText(SUPPORTED_DEFINITIONS_HINT + " " + definition.getSupportedDefinitions());
	}

	@Override
	public void addApi() {
		Definition selectedDefinition = getSelectedDefinition();
		// Recorded before the URI check, so rejected attempts are tracked as well.
		Analytics.getAnalyticsManager().trackEvent(new AddDefinitionEvent(selectedDefinition.getDefinitionType().toAnalyticsType()));
		String definitionTextFieldValue = definitionTextField.getText();
		// A valid, non-empty URI is trimmed and imported; anything else shows an error and keeps
		// the window open.
		if (PathUtils.isValidUri(definitionTextFieldValue) && !StringUtils.isNullOrEmpty(definitionTextFieldValue)) {
			if(addApi(selectedDefinition, definitionTextFieldValue.trim())){
				// Closes only when the import succeeded or was cancelled, so a failed import
				// leaves the dialog open for correction.
				closeParentWindow();
			}
		} else{
			UISupport.showErrorMessage(SPECIFY_URL_ERROR);
		}
	}

	@Override
	public String getSelectedApi() {
		String definitionTextFieldValue = definitionTextField.getText();
		// Returns the raw text without trimming or importing; shows an error and returns null when
		// it is not a valid URI.
		if (!PathUtils.isValidUri(definitionTextFieldValue)) {
			UISupport.showErrorMessage(SPECIFY_URL_ERROR);
			return null;
		}
		closeParentWindow();
		return definitionTextFieldValue;
	}

	public void setDefinition(String definition){
		// A null argument is ignored and the current text stays.
		if (definition != null) {
			definitionTextField.setText(definition);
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
