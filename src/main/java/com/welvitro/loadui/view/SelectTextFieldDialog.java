package com.welvitro.loadui.view;

import com.eviware.soapui.support.UISupport;
import net.miginfocom.swing.MigLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks for a name in one text field. OK takes a name that checkNameCorrectness accepts; for any
 * other, onErrorAction runs and the dialog stays open.
 */
public class SelectTextFieldDialog extends JDialog
{
	protected final JTextField textField = new JTextField( 30 );
	protected String textFieldName;

	public SelectTextFieldDialog( String title, String description, String text )
	{
		setTitle( title );
		setModal( true );
		textField.setText( text );
		JButton okButton = new JButton( "OK" );
		okButton.addActionListener( e -> confirm( textField.getText().trim() ) );
		JButton cancelButton = new JButton( "Cancel" );
		cancelButton.addActionListener( e -> dispose() );
		getRootPane().setDefaultButton( okButton );
		setLayout( new MigLayout( "wrap 2", "[grow,fill][]" ) );
		add( new JLabel( description ), "span 2" );
		add( textField, "span 2" );
		add( okButton, "tag ok" );
		add( cancelButton, "tag cancel" );
		pack();
	}

	void confirm( String name )
	{
		textFieldName = name;
		if( checkNameCorrectness( name ) )
			onSuccessAction( name );
		else
			onErrorAction( name );
	}

	protected boolean checkNameCorrectness( String name )
	{
		return name != null && !name.isEmpty();
	}

	protected void onErrorAction( String name )
	{
		UISupport.showErrorMessage( "Enter a valid name." );
	}

	protected void onSuccessAction( String name )
	{
		dispose();
	}
}
