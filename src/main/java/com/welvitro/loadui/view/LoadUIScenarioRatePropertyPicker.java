package com.welvitro.loadui.view;

import com.eviware.loadui.api.events.command.project.ProjectPropertyUpdateCommand;
import com.eviware.loadui.ui.view.scenario.ScenarioRateView;
import com.eviware.loadui.ui.view.scenario.ScenarioView;
import com.eviware.loadui.ui.view.scenario.ScenarioViewList;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.ready.core.ReadyApiCoreModule;

import groovy.lang.Closure;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;
import net.miginfocom.swing.MigLayout;

/**
 * The rate of the load test shown beside a scenario: a value that the validator accepts becomes
 * the test's rate, and a rate set elsewhere is shown here too.
 */
public class LoadUIScenarioRatePropertyPicker extends JPanel
{
	private final LoadTestFacade loadTestFacade;
	private final LoadUILongPropertyPicker rateField;

	public LoadUIScenarioRatePropertyPicker( final LoadTestFacade loadTestFacade, ScenarioViewList scenarioViewList,
			ScenarioRateView scenarioRateView, ScenarioView scenarioView, Closure<Boolean> validator )
	{
		super( new MigLayout( "ins 0", "[]4[]" ) );
		this.loadTestFacade = loadTestFacade;
		rateField = new LoadUILongPropertyPicker( loadTestFacade.getProjectItem().getRate(), "Rate",
				"Virtual users, or arrivals per second, of the load test", validator )
		{
			@Override
			public boolean doUpdate( long value )
			{
				ReadyApiCoreModule.getEventBus().post(
						new ProjectPropertyUpdateCommand( loadTestFacade.getProjectItem(), "rate", value ) );
				return true;
			}
		};
		rateField.setColumns( 5 );
		add( new JLabel( "Rate" ) );
		add( rateField );
		ReadyApiCoreModule.getEventBus().register( this );
	}

	/**
	 * The middle of the rate field, from the left edge of this picker.
	 */
	public int getRateTextFieldXMiddle()
	{
		return rateField.getX() + rateField.getWidth() / 2;
	}

	@Handler
	public void onRateUpdate( final ProjectPropertyUpdateCommand command )
	{
		if( command.getProjectItem() == loadTestFacade.getProjectItem() && "rate".equals( command.getPropertyName() ) )
			SwingUtilities.invokeLater( () -> rateField.setText( String.valueOf( command.getNewValue() ) ) );
	}

	public void release()
	{
		ReadyApiCoreModule.getEventBus().unregister( this );
	}
}
