package com.welvitro.loadui.view.test.add.templates;

import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUICreatorTemplate;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import javax.swing.JPanel;

/**
 * The load view that createTemplateConfigureView of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class TemplateConfigureView extends JPanel
{
	@Inject
	public TemplateConfigureView( @Assisted WsdlProject wsdlProject, @Assisted LoadUICreatorTemplate template, @Assisted Runnable widgetListener )
	{
	}
}
