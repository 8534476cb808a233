package com.welvitro.loadui.view.test.tabs.parts;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.loadui.view.profile.AbstractProfileView;
import groovy.lang.Closure;
import javax.swing.JPanel;

/**
 * The load view that createProfileLongPropertyPicker of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class ProfileLongPropertyPicker extends JPanel
{
	@Inject
	public ProfileLongPropertyPicker( @Assisted LoadTestFacade loadTestFacade, @Assisted AbstractProfileView profileView, @Assisted long defaultValue, @Assisted( "propertyName" ) String propertyName, @Assisted( "shortDescription" ) String shortDescription, @Assisted( "toolTip" ) String toolTip, @Assisted Closure converer )
	{
	}
}
