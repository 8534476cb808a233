/*
 * Template step that builds a project with WsdlProjectBuilder.createProjectFromURI and fills it
 * with test cases from the URL text fields and HTTP-method combo boxes stored in the wizard
 * context under "URLs" and "Methods". Only the first generated test case is returned.
 */
package com.eviware.loadui.ui.view.test.add.wizard;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.steps.common.WsdlProjectBuilder;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class SelectLoadUITemplateForRestTestCasePanel extends SelectLoadUITemplateAbstractPanel
{
	private final static MessageSupport messages = MessageSupport
			.getMessages( SelectLoadUITemplateForRestTestCasePanel.class );

	@Override
	protected WsdlTestCase createTestCase()
	{
		try
		{
			WsdlProjectBuilder projectBuilder = new WsdlProjectBuilder( (WorkspaceImpl)SoapUI.getWorkspace());
			WsdlProject wsdlProject = projectBuilder.createProjectFromURI();
			if( wsdlProject == null )
				return null;

			@SuppressWarnings( "unchecked" )
			List<JTextField> URLs = (List<JTextField>) getContext().get("URLs");
			@SuppressWarnings( "unchecked" )
            List<JComboBox<RestRequestInterface.HttpMethod>> methods = (List<JComboBox<RestRequestInterface.HttpMethod>>) getContext().get("Methods");

			List<WsdlTestCase> testCases = projectBuilder.createTestCasesFromUri( true, wsdlProject, URLs,
					methods );
			// The true argument asks for a single test case, and null is returned when none was
			// generated.
			if( testCases != null && testCases.size() > 0 )
				return testCases.get( 0 );

			return null;
		}
		catch( Exception error )
		{
			// Any failure is logged and shown, then null is returned, so proceeding stays on this step.
			SoapUI.logError( error );
			UISupport.showErrorMessage( error );
			return null;
		}
	}
}
