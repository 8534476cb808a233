/*
 * Configures a Swing text field through chained calls, each applying one setting to the component
 * from getComponent and returning this builder.
 */
package com.welvitro.ready.ui.swing;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

public class JTextFieldBuilder extends JComponentBuilder<JTextField, JTextFieldBuilder> {

	@Override
	protected JTextField createComponent() {
		JTextField textField = new JTextField();
		textField.setFocusable(true);
		return textField;
	}

	@Override
	protected JTextFieldBuilder getBuilder() {
		return this;
	}

	public JTextFieldBuilder withText(String text) {
		getComponent().setText(text);
		// The initial text is also set as the accessible name, so assistive tools announce it;
		// later edits by the user do not update that name.
		getComponent().getAccessibleContext().setAccessibleName(text);
		return this;
	}

	public JTextFieldBuilder withEditable(boolean editable) {
		getComponent().setEditable(editable);
		return this;
	}

	public JTextFieldBuilder withDocumentListener(DocumentListener documentListener) {
		getComponent().getDocument().addDocumentListener(documentListener);
		return this;
	}

	public JTextFieldBuilder withColumns(int columns) {
		getComponent().setColumns(columns);
		return this;
	}

}
