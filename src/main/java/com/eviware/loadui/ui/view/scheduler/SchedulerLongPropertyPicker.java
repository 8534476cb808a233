package com.eviware.loadui.ui.view.scheduler;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.loadui.view.inspectors.SchedulerInspector;
import groovy.lang.Closure;
import javax.swing.JPanel;

/**
 * The load view that createSchedulerLongPropertyPicker of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class SchedulerLongPropertyPicker extends JPanel
{
	@Inject
	public SchedulerLongPropertyPicker( @Assisted LoadTestFacade loadTestFacade, @Assisted LoadScenario loadScenario, @Assisted SchedulerInspector inspector, @Assisted long defaultValue, @Assisted( "propertyName" ) String propertyName, @Assisted( "shortDescription" ) String shortDescription, @Assisted( "toolTip" ) String toolTip, @Assisted Closure converer )
	{
	}
}
