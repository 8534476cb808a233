package com.eviware.loadui.ui.view.scenario;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import com.eviware.soapui.support.UISupport;
import com.welvitro.loadui.view.scenario.SelectScenarioNameDialog;
import javax.swing.JPanel;

/**
 * The load view that createLoadScenarioView of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class ScenarioView extends JPanel
{
	@Inject
	public ScenarioView( @Assisted LoadTestFacade loadTestFacade, @Assisted LoadScenario loadScenario, @Assisted boolean withLoadTab, @Assisted String titile )
	{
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
