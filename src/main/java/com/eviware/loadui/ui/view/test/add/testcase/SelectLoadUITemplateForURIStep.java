/*
 * Creates a test case for a load-test template from the URIs and HTTP methods entered in the
 * dialog's second step, which is cast to URISetupStep. A new project comes from
 * WsdlProjectBuilder.createProjectFromURI, test cases are generated into it, and the first one is
 * returned. An exception shows an error and removes that project from the workspace again.
 */
package com.eviware.loadui.ui.view.test.add.testcase;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.StepByStepDialog;
import com.eviware.soapui.ui.readydialog.steps.URISetupStep;
import com.eviware.soapui.ui.readydialog.steps.common.WsdlProjectBuilder;

import java.util.List;

public class SelectLoadUITemplateForURIStep extends AbstractSelectLoadUITemplateStep
{
	private final static MessageSupport messages = MessageSupport.getMessages( SelectLoadUITemplateForURIStep.class );

	@Override
	protected WsdlTestCase createTestCase()
	{
		WsdlProject project = null;
		try
		{
			StepByStepDialog dialog = getParentDialog();
			URISetupStep URIStep = ( URISetupStep )dialog.getStepAtIndex( 1 );
			WsdlProjectBuilder wsdlProjectBuilder = new WsdlProjectBuilder(  (WorkspaceImpl)SoapUI.getWorkspace() );
			project = wsdlProjectBuilder.createProjectFromURI();
			if( project == null )
				return null;

			// The true argument asks for a single test case built from the step's URI and method
			// lists.
			List<WsdlTestCase> testCases = wsdlProjectBuilder.createTestCasesFromUri( true, project,
					URIStep.getURIs(), URIStep.getMethods() );
			if( testCases != null && testCases.size() > 0 )
			{
				// The analytics action is recorded only when at least one test case was produced,
				// not when only the project was created.
				Analytics.trackAction( ReadyApiActions.CREATE_REST_PROJECT );
				return testCases.get( 0 );
			}
			return null;
		}
		catch( Exception error )
		{
			UISupport.showErrorMessage( messages.get( "SelectLoadUITemplateForURIStep.UnableToCreateURITestCase" ) );
			if( project != null )
				SoapUI.getWorkspace().removeProject( project );
			return null;
		}
	}
}
