package com.welvitro.loadui.view.inspectors;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import javax.swing.JPanel;

/**
 * The load view that createTestStepResponseInspector of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class TestStepResponseInspector extends JPanel
{
	@Inject
	public TestStepResponseInspector( @Assisted LoadScenario loadScenario, @Assisted LoadTarget target, @Assisted WsdlTestStep testStep )
	{
	}
}
