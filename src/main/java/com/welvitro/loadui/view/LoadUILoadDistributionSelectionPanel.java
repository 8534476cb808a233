package com.welvitro.loadui.view;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createLoadDistributionSelectionPanel of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class LoadUILoadDistributionSelectionPanel extends JPanel
{
	@Inject
	public LoadUILoadDistributionSelectionPanel( @Assisted LoadTestFacade loadTestFacade )
	{
	}
}
