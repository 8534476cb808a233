package com.eviware.loadui.ui.view.monitors;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createLoadUIMonitorsList of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class LoadUIMonitorsList extends JPanel
{
	@Inject
	public LoadUIMonitorsList( @Assisted LoadTestFacade loadTestFacade )
	{
	}
}
