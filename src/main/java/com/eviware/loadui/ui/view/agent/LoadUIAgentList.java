package com.eviware.loadui.ui.view.agent;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createLoadUIAgentsList of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class LoadUIAgentList extends JPanel
{
	@Inject
	public LoadUIAgentList( @Assisted LoadTestFacade loadTestFacade )
	{
	}
}
