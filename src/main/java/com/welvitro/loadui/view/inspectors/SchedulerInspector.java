package com.welvitro.loadui.view.inspectors;

import com.eviware.loadui.ui.view.scheduler.SchedulerTimeEditor;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createSchedulerInspector of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class SchedulerInspector extends JPanel
{
	@Inject
	public SchedulerInspector( @Assisted LoadTestFacade loadTestFacade, @Assisted LoadScenario loadScenario, @Assisted SchedulerTimeEditor schedulerTimeEditor )
	{
	}
}
