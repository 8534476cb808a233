package com.welvitro.loadui.view.scenario;

import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import net.miginfocom.swing.MigLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks for the name of a new scenario of a load test. The value is the name when the user
 * confirms a name that is not empty and that no scenario of the test has; it stays null when the
 * dialog is cancelled.
 */
public class SelectScenarioNameDialog extends JDialog
{
	private final LoadTestFacade loadTestFacade;
	private final JTextField nameField = new JTextField( 30 );
	private String value;

	public SelectScenarioNameDialog( LoadTestFacade loadTestFacade, String title, String description )
	{
		setTitle( title );
		setModal( true );
		this.loadTestFacade = loadTestFacade;
		nameField.setText( "Scenario " + ( loadTestFacade.getScenarios().size() + 1 ) );
		JButton okButton = new JButton( "OK" );
		okButton.addActionListener( e -> confirm( nameField.getText() ) );
		JButton cancelButton = new JButton( "Cancel" );
		cancelButton.addActionListener( e -> dispose() );
		getRootPane().setDefaultButton( okButton );
		setLayout( new MigLayout( "wrap 2", "[grow,fill][]" ) );
		add( new JLabel( description ), "span 2" );
		add( nameField, "span 2" );
		add( okButton, "tag ok" );
		add( cancelButton, "tag cancel" );
		pack();
	}

	/**
	 * Takes the name and closes the dialog, or tells the user why the name is refused.
	 */
	void confirm( String name )
	{
		String trimmed = name.trim();
		if( trimmed.isEmpty() )
		{
			UISupport.showErrorMessage( "Enter a name for the scenario." );
			return;
		}
		for( Object scenario : loadTestFacade.getScenarios() )
			if( ( (LoadScenario)scenario ).getName().equalsIgnoreCase( trimmed ) )
			{
				UISupport.showErrorMessage( "A scenario named " + trimmed + " already exists." );
				return;
			}
		value = trimmed;
		dispose();
	}

	public String getValue()
	{
		return value;
	}
}
