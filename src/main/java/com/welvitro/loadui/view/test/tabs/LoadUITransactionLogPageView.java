package com.welvitro.loadui.view.test.tabs;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createTransactionView of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class LoadUITransactionLogPageView extends JPanel
{
	@Inject
	public LoadUITransactionLogPageView( @Assisted LoadTestFacade loadTestFacade )
	{
	}
}
