package com.welvitro.loadui.view.profile.adapter;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadProfile;
import com.welvitro.load.facade.LoadTestFacade;
import javax.swing.JPanel;

/**
 * The load view that createPropertyWithTimeUnitPickerAdapter of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class PropertyWithTimeUnitPickerAdapter extends JPanel
{
	@Inject
	public PropertyWithTimeUnitPickerAdapter( @Assisted LoadTestFacade loadTestFacade, @Assisted LoadProfile loadProfile, @Assisted( "valuePropertyName" ) String valuePropertyName, @Assisted( "unitPropertyName" ) String unitPropertyName )
	{
	}
}
