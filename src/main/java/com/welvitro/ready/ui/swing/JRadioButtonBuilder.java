/*
 * Configures a Swing radio button through chained calls: createComponent supplies a new
 * JRadioButton, and each with-method applies one setting to the component from getComponent and
 * returns this builder.
 */
package com.welvitro.ready.ui.swing;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class JRadioButtonBuilder extends JComponentBuilder<JRadioButton, JRadioButtonBuilder> {
	@Override
	protected JRadioButton createComponent() {
		return new JRadioButton();
	}

	/**
	 * Returning this lets chained calls keep the concrete builder type rather than the generic
	 * base type.
	 */
	@Override
	protected JRadioButtonBuilder getBuilder() {
		return this;
	}

	public JRadioButtonBuilder withActionListener(ActionListener listener) {
		getComponent().addActionListener(listener);
		return this;
	}

	/**
	 * Adding the button to a ButtonGroup makes selecting it clear any other selected button in
	 * that group; a null group fails here with a NullPointerException.
	 */
	public JRadioButtonBuilder withButtonGroup(ButtonGroup buttonGroup) {
		buttonGroup.add(getComponent());
		return this;
	}

	public JRadioButtonBuilder withText(String text) {
		getComponent().setText(text);
		return this;
	}

	public JRadioButtonBuilder withSelected(boolean isSelected) {
		getComponent().setSelected(isSelected);
		return this;
	}

	public JRadioButtonBuilder withTooltipText(String tooltipText) {
		getComponent().setToolTipText(tooltipText);
		return this;
	}

	public JRadioButtonBuilder withEnabled(boolean isEnabled) {
		getComponent().setEnabled(isEnabled);
		return this;
	}

}
