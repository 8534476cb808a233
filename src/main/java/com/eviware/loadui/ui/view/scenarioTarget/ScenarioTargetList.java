package com.eviware.loadui.ui.view.scenarioTarget;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createScenarioTargetList of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class ScenarioTargetList extends JPanel
{
	@Inject
	public ScenarioTargetList( @Assisted LoadTestFacade loadTestFacade, @Assisted LoadScenario loadScenario )
	{
	}
}
