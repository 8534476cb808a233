package com.eviware.loadui.ui.view.scheduler;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createSchedulerTimeEditor of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class SchedulerTimeEditor extends JPanel
{
	@Inject
	public SchedulerTimeEditor( @Assisted LoadTestFacade loadTestFacade, @Assisted LoadScenario loadScenario, @Assisted LoadUISchedulerPageView schedulerPageView )
	{
	}
}
