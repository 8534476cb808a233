package com.welvitro.loadui.view.test;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createSwingBuilderSimpleTestPanel of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class LoadUITestPanel extends JPanel
{
	@Inject
	public LoadUITestPanel( @Assisted LoadTestFacade loadTestFacade )
	{
	}
}
