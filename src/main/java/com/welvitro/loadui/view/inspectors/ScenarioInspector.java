package com.welvitro.loadui.view.inspectors;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import javax.swing.JPanel;

/**
 * The load view that createScenarioInspector of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class ScenarioInspector extends JPanel
{
	@Inject
	public ScenarioInspector( @Assisted LoadScenario loadScenario )
	{
	}
}
