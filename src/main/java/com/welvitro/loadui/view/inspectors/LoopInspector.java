package com.welvitro.loadui.view.inspectors;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.impl.flow.LoadLoopFlowControlItem;
import javax.swing.JPanel;

/**
 * The load view that createLoopInspector of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class LoopInspector extends JPanel
{
	@Inject
	public LoopInspector( @Assisted LoadScenario loadScenario, @Assisted LoadLoopFlowControlItem step )
	{
	}
}
