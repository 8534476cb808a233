package com.welvitro.loadui.view.inspectors;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import javax.swing.JPanel;

/**
 * The load view that createTargetInspector of LoadUIViewFactory builds; nothing in the program calls it yet.
 */
public class TestCaseTargetInspector extends JPanel
{
	@Inject
	public TestCaseTargetInspector( @Assisted LoadScenario loadScenario, @Assisted LoadTarget loadTarget )
	{
	}
}
