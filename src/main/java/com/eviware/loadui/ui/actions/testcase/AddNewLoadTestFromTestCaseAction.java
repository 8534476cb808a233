package com.eviware.loadui.ui.actions.testcase;

import com.eviware.loadui.ui.view.test.add.templates.LoadUITestTemplateSelectorDialog;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Makes a new load test of the test case: a template is picked, then the steps of the new load
 * test follow, as for a test case picked in the new-load-test wizard.
 */
@ActionConfiguration( targetType = WsdlTestCase.class )
public class AddNewLoadTestFromTestCaseAction extends AbstractSoapUIAction<WsdlTestCase>
{
	public AddNewLoadTestFromTestCaseAction()
	{
		super( "New Load Test", "Creates a new load test of this test case" );
	}

	@Override
	public void perform( WsdlTestCase testCase, Object param )
	{
		new LoadUITestTemplateSelectorDialog( testCase ).show();
	}
}
