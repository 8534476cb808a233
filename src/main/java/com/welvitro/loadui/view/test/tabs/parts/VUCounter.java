package com.welvitro.loadui.view.test.tabs.parts;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createVUCounter of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class VUCounter extends JPanel
{
	@Inject
	public VUCounter( @Assisted LoadTestFacade loadTestFacade )
	{
	}
}
