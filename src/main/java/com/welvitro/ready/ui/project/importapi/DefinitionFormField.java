/*
 * Panel that pairs a 30-column text field with a file-picker button, laid out by a
 * ButtonBarBuilder: the field grows, a related gap follows, then the button at fixed size. The
 * caller supplies the picker action and reads or sets the value through getValue and updateValue.
 */
package com.welvitro.ready.ui.project.importapi;

import com.eviware.x.impl.swing.XFormTextFieldStyle;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonBuilder;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DefinitionFormField extends JPanel {
	private JTextField textField;

	public DefinitionFormField(String tooltip, String fieldName, AbstractAction filePickerAction) {
		this.setBackground(GlobalStyles.FormDialog.BACKGROUND);

		ButtonBarBuilder builder = new ButtonBarBuilder(this);

		Button filePickerButton = ButtonBuilder.desktopWhiteButton().build().withXSSize().withAction(filePickerAction);

		textField = TextFieldFactory.createTextField(30).withStyle(new XFormTextFieldStyle());
		// withBorder returns the field to keep, so its result replaces the reference.
		textField = ((TextField) textField).withBorder(true);
		textField.setName(fieldName);
		textField.setToolTipText(tooltip);
		builder.addGriddedGrowing(textField);
		builder.addRelatedGap();
		builder.addFixed(filePickerButton);
	}

	public void updateValue(String newValue) {
		textField.setText(newValue);
	}

	public String getValue() {
		// Trimmed, so surrounding spaces never reach the caller.
		return textField.getText().trim();
	}
}
