package com.eviware.loadui.ui.view.scheduler;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createScenarioSchedulerEditor of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class LoadUISchedulerPageView extends JPanel
{
	@Inject
	public LoadUISchedulerPageView( @Assisted LoadTestFacade loadTestFacade )
	{
	}
}
