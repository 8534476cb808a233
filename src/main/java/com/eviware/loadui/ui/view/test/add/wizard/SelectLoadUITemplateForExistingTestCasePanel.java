/*
 * Reads back the test case that SelectExistingTestCasePanel put into the wizard context under
 * "testCase", so the template dialog uses it directly.
 */
package com.eviware.loadui.ui.view.test.add.wizard;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class SelectLoadUITemplateForExistingTestCasePanel extends SelectLoadUITemplateAbstractPanel
{
	@Override
	protected WsdlTestCase createTestCase()
	{
	    return (WsdlTestCase) getContext().get("testCase");
	}
}
