/*
 * Assertion item that asks for a maximum response time in milliseconds, 200 by default, laid out
 * as a label, a text field and a unit label on one row. verifyParams accepts only a non-negative
 * integer and shows an error dialog otherwise. applyExtraInfo passes the text to the created
 * ResponseSLAAssertion.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels.wizardassertions;

import com.eviware.soapui.impl.wsdl.teststeps.assertions.basic.ResponseSLAAssertion;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ResponseSLAAssertionItem extends CommonAssertionItem
{
	private static final String labelText = "Max response time:";
	private static final String unitLabel = "milliseconds";
	private static final String errorMessage = "The response time value should not be empty and must be a positive integer";
	private static final String defaultValue = "200";

	/**
	 * Evaluates to "Max response time milliseconds" and becomes the time field's accessible name.
	 */
	public static final String MAX_RESPONSE_TIME_MILLISECONDS = "Max response time" + " " + unitLabel;
	private JTextField timeField;

	public ResponseSLAAssertionItem( String title )
	{
		super( title, "Response SLA" );
	}

	@Override
	protected void fillContent( JPanel panel )
	{
		panel.setLayout( threeColumnLayout );
		JLabel label = LabelFactory.createSubTitle( labelText );
		panel.add( label );
		timeField = TextFieldFactory.createTextField();
		timeField.setText( defaultValue );
		timeField.getAccessibleContext().setAccessibleName( labelText );
		timeField.getAccessibleContext().setAccessibleName( MAX_RESPONSE_TIME_MILLISECONDS );
		panel.add( timeField );
		label = LabelFactory.createSubTitle( unitLabel );
		panel.add( label );
	}

	@Override
	public boolean verifyParams()
	{
		if( !StringUtils.isNullOrEmpty( timeField.getText() ) )
		{
			try
			{
				// The text is trimmed before parsing, so " 300 " passes and so does 0; -5 fails
				// the comparison, while 1.5 or 300ms throws and falls through to the error.
				if( Integer.parseInt( timeField.getText().trim() ) >= 0 )
				{
					return true;
				}
			}
			catch( NumberFormatException nfe )
			{
				// not a number: falls through to the error message
			}
		}
		UISupport.showErrorMessage( errorMessage );
		return false;
	}

	/**
	 * The field text is passed untrimmed, and the assertion is cast to ResponseSLAAssertion.
	 */
	@Override
	protected void applyExtraInfo( TestAssertion assertion )
	{
		( ( ResponseSLAAssertion )assertion ).setSLA( timeField.getText() );
	}

	@Override
	public void copyFrom( CommonAssertionItem other )
	{
		super.copyFrom( other );
		// other must be a ResponseSLAAssertionItem whose component has been built.
		timeField.setText( ( ( ResponseSLAAssertionItem )other ).getTimeText() );
	}

	private String getTimeText()
	{
		return timeField.getText();
	}

}
