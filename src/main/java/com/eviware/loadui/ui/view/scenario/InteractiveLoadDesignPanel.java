package com.eviware.loadui.ui.view.scenario;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.impl.profiles.CustomProfile;
import javax.swing.JPanel;

/**
 * The load view that createInteractiveLoadDesignPanel of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class InteractiveLoadDesignPanel extends JPanel
{
	@Inject
	public InteractiveLoadDesignPanel( @Assisted LoadUIViewFactory factory, @Assisted LoadTestFacade loadTestFacade, @Assisted CustomProfile loadProfile, @Assisted boolean showEditor )
	{
	}
}
