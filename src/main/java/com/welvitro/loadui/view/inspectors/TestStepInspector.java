package com.welvitro.loadui.view.inspectors;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import javax.swing.JPanel;

/**
 * The load view that createTestStepInspector of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class TestStepInspector extends JPanel
{
	@Inject
	public TestStepInspector( @Assisted LoadScenario loadScenario, @Assisted WsdlTestStep testStep )
	{
	}
}
