package com.eviware.loadui.ui.view.scenario;

import com.eviware.loadui.ui.view.scenarioTarget.ScenarioTargetList;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import javax.swing.JPanel;

/**
 * The load view that createScenarioTestStepsList of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class ScenarioTestStepsList extends JPanel
{
	@Inject
	public ScenarioTestStepsList( @Assisted ScenarioTargetList listener, @Assisted boolean useDrop, @Assisted LoadScenario loadScenario, @Assisted TestCaseLoadTarget target )
	{
	}
}
