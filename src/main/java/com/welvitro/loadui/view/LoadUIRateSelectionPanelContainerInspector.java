package com.welvitro.loadui.view;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createRateSelectionPanelContainerInspector of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class LoadUIRateSelectionPanelContainerInspector extends JPanel
{
	@Inject
	public LoadUIRateSelectionPanelContainerInspector( @Assisted LoadTestFacade loadTestFacade, @Assisted JPanel jPanel, @Assisted LoadUIRateSelectionPanel loadUIRateSelectionPanel )
	{
	}
}
