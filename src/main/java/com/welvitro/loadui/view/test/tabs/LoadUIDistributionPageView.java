package com.welvitro.loadui.view.test.tabs;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.view.agent.LoadUIAgentList;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The load test's distribution page, where its agents are made and given scenarios (the help links
 * give this page and the creating of agents one page): the agent list.
 */
public class LoadUIDistributionPageView extends JPanel
{
	private final LoadUIAgentList agentList;

	@Inject
	public LoadUIDistributionPageView( LoadUIViewFactory viewFactory, @Assisted LoadTestFacade loadTestFacade )
	{
		super( new BorderLayout() );
		agentList = viewFactory.createLoadUIAgentsList( loadTestFacade );
		add( agentList, BorderLayout.CENTER );
	}

	public void release()
	{
		agentList.release();
	}
}
