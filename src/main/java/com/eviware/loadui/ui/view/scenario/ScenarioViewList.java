package com.eviware.loadui.ui.view.scenario;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createScenarioViewList of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class ScenarioViewList extends JPanel
{
	@Inject
	public ScenarioViewList( @Assisted LoadTestFacade loadTestFacade )
	{
	}
}
