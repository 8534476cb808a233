/*
 * Assertion item where the user types a comma-separated list of HTTP status codes, 200 by default,
 * in a text area under a label. verifyParams accepts the text only when every entry is a
 * non-negative integer and shows an error dialog otherwise. applyExtraInfo hands the text to the
 * created ValidHttpStatusCodesAssertion, and copyFrom copies the text from another item of the
 * same class.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels.wizardassertions;

import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.security.assertion.ValidHttpStatusCodesAssertion;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class HTTPValidStatusCodesItem extends CommonAssertionItem
{
	private static final String labelText = "Specify HTTP codes (comma-separated):";
	private static final String errorMessage = "HTTP codes must be comma-separated numbers";
	private static final String loseFocusActionKey = "loseFocus";
	private static final String defaultCodes = "200";
	private JTextArea codesArea;

	public HTTPValidStatusCodesItem( String title )
	{
		super( title, "Valid HTTP Status Codes" );
	}

	@Override
	protected void fillContent( JPanel contentPanel )
	{
		contentPanel.setLayout( stackedLayout );
		JLabel label = LabelFactory.createSubTitle( labelText );
		contentPanel.add( label );
		codesArea = new JTextArea( defaultCodes );
		codesArea.setBackground( GlobalStyles.TextField.ENABLED_COLOR );
		codesArea.setBorder( BorderFactory.createLineBorder( GlobalStyles.JUndoableTextArea.BORDER_COLOR ) );
		codesArea.setRows( 3 );
		codesArea.getAccessibleContext().setAccessibleName( labelText );

		InputMap inputMap = codesArea.getInputMap( JComponent.WHEN_FOCUSED );
		ActionMap actionMap = codesArea.getActionMap();

		// Escape moves focus to the area's parent panel, which gives the user a key for leaving
		// the multi-line area.
		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), loseFocusActionKey );

		actionMap.put( loseFocusActionKey, new AbstractAction()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				codesArea.getParent().requestFocusInWindow();
			}
		} );

		contentPanel.add( codesArea );
	}

	@Override
	public boolean verifyParams()
	{
		// Null or empty text skips the loop and ends at the error message.
		if( !StringUtils.isNullOrEmpty( codesArea.getText() ) )
		{
			// split drops trailing empty strings, so "200,404," yields 200 and 404 and passes,
			// while "200,,404" yields an empty entry that fails to parse.
			List<String> items = Arrays.asList( codesArea.getText().split( "," ) );
			boolean isValid = true;

			for( String i : items )
			{
				try
				{
					// Each entry is trimmed first, so " 404" reads as 404; "-1" parses but fails
					// this check.
					if( !( Integer.parseInt( i.trim() ) >= 0 ) )
					{
						isValid = false;
						break;
					}
				}
				catch( NumberFormatException nfe )
				{
					isValid = false;
					break;
				}
			}

			if( isValid )
			{
				return true;
			}
		}
		// Reached for empty text or for any invalid entry; the dialog is shown here, so callers
		// only need to act on the returned false.
		UISupport.showErrorMessage( errorMessage );
		return false;
	}

	/**
	 * The text is passed on as typed, spaces included, and the assertion is cast to
	 * ValidHttpStatusCodesAssertion.
	 */
	@Override
	protected void applyExtraInfo( TestAssertion assertion )
	{
		( ( ValidHttpStatusCodesAssertion )assertion ).setCodes( codesArea.getText() );
	}

	@Override
	public void copyFrom( CommonAssertionItem other )
	{
		super.copyFrom( other );
		// other must be an HTTPValidStatusCodesItem whose component has been built; otherwise the
		// cast or the read fails.
		codesArea.setText( ( ( HTTPValidStatusCodesItem )other ).getCodesText() );
	}

	private String getCodesText()
	{
		return codesArea.getText();
	}

}
