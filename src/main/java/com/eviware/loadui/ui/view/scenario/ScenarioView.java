package com.eviware.loadui.ui.view.scenario;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.view.scenarioTarget.ScenarioTargetList;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadAssertion;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import com.eviware.soapui.support.UISupport;
import com.welvitro.loadui.view.scenario.SelectScenarioNameDialog;

import java.util.ArrayList;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * The card of one scenario that createLoadScenarioView of LoadUIViewFactory builds: its title, the
 * state of the load test's assertions and the scenario's targets.
 */
public class ScenarioView extends ScenarioItem
{
	private final JLabel assertionsLabel = new JLabel();
	private final ScenarioTargetList targetList;

	@Inject
	public ScenarioView( @Assisted LoadTestFacade loadTestFacade, @Assisted LoadScenario loadScenario, @Assisted boolean withLoadTab, @Assisted String titile, LoadUIViewFactory viewFactory )
	{
		super( loadTestFacade );
		setLayout( new MigLayout( "wrap 2, ins 8", "[grow, fill][]" ) );
		add( new JLabel( titile ) );
		add( assertionsLabel );
		targetList = viewFactory.createScenarioTargetList( loadTestFacade, loadScenario );
		add( targetList, "span 2" );
		updateAssertionsInformation();
	}

	@Override
	public void release()
	{
		super.release();
		targetList.release();
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected void updateAssertionsInformation()
	{
		updateAssertionLabel( new ArrayList<LoadAssertion>( loadTestFacade.getAssertions() ), assertionsLabel );
	}

	/**
	 * Asks for a new name of the scenario: null when the dialog is cancelled.
	 */
	public static String selectNameForScenario( LoadScenario loadScenario )
	{
		SelectScenarioNameDialog dialog = new SelectScenarioNameDialog( loadScenario.getLoadTestFacade(), "Rename Scenario",
				"New name of scenario " + loadScenario.getName() );
		UISupport.showDialog( dialog );
		return dialog.getValue();
	}
}
