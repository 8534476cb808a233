package com.welvitro.loadui.view.profile;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createLoadProfileSelectView of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class LoadProfileSelectView extends JPanel
{
	@Inject
	public LoadProfileSelectView( @Assisted LoadTestFacade loadTestFacade, @Assisted LoadScenario loadScenario, @Assisted LoadUIViewFactory factory )
	{
	}
}
