package com.welvitro.loadui.view;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createRateSelectionPanelContainer of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class LoadUIRateSelectionPanelContainer extends JPanel
{
	@Inject
	public LoadUIRateSelectionPanelContainer( @Assisted LoadTestFacade loadTestFacade, @Assisted JPanel jPanel, @Assisted LoadUIRateSelectionPanel loadUIRateSelectionPanel )
	{
	}
}
