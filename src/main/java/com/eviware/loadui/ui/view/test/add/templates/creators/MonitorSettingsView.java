package com.eviware.loadui.ui.view.test.add.templates.creators;

import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUICreatorTemplate;
import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUITestFromTemplateCreator;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import javax.swing.JPanel;

/**
 * The load view that createMonitorSettingsView of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class MonitorSettingsView extends JPanel
{
	@Inject
	public MonitorSettingsView( @Assisted LoadUITestFromTemplateCreator creator, @Assisted LoadUICreatorTemplate template, @Assisted Runnable widgetListener )
	{
	}
}
