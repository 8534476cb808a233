package com.welvitro.loadui.view.inspectors;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createLoadTestInspector of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class LoadTestInspector extends JPanel
{
	@Inject
	public LoadTestInspector( @Assisted LoadTestFacade loadTestFacade )
	{
	}
}
