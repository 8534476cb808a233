package com.welvitro.loadui.view.test.add;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import javax.swing.JPanel;

/**
 * The load view that createNewLoadUITestView of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class NewLoadUITestDialogLayout extends JPanel
{
	@Inject
	public NewLoadUITestDialogLayout( @Assisted WsdlProject wsdlProject )
	{
	}
}
