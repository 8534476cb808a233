/*
 * Builds a functional test case for a load-test template from the API definition chosen in the
 * dialog's second step, using WsdlProjectBuilder. createTestCase reads the definition type from
 * that step, creates a WSDL or REST project in the workspace, generates test cases for its
 * operations or resources and returns the first one. Any exception on the way shows an error and
 * removes the partly built project from the workspace.
 */
package com.eviware.loadui.ui.view.test.add.testcase;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.steps.UploadFileStep;
import com.eviware.soapui.ui.readydialog.steps.common.WsdlProjectBuilder;

import java.util.List;

public class SelectLoadUITemplateForDefinitionStep extends AbstractSelectLoadUITemplateStep
{
	private final static MessageSupport messages = MessageSupport.getMessages( SelectLoadUITemplateForDefinitionStep.class );

	@Override
	protected WsdlTestCase createTestCase()
	{
		WsdlProject project = null;
		try
		{
			// Index 1 is the dialog's second step. The cast assumes that step is an
			// UploadFileStep; any other step type throws ClassCastException, which the catch turns
			// into the error message.
			UploadFileStep definitionStep = ( UploadFileStep )getParentDialog().getStepAtIndex( 1 );
			UploadFileStep.Definition definitionType = definitionStep.getDefinitionType();
			WorkspaceImpl workspace = ( WorkspaceImpl )SoapUI.getWorkspace();
			WsdlProjectBuilder wsdlProjectBuilder = new WsdlProjectBuilder( workspace );
			// Passed as true to both generators so that one test case is requested; only the first
			// element of the result is returned.
			boolean createSingleTestCase = true;
			if( definitionType == UploadFileStep.Definition.WSDL )
			{
				// get selected interfaces from step
				WsdlInterface[] selectedInterfaces = definitionStep.getInterfaces();

				// create project with interfaces
				project = wsdlProjectBuilder.createWsdlProject( selectedInterfaces );

				if( project == null )
					return null;
				// create Wsdl functional test
				List<WsdlTestCase> testCases = wsdlProjectBuilder.createWsdlFunctionalTests( createSingleTestCase,
						wsdlProjectBuilder.getOperationsForTest( selectedInterfaces ) );
				if( testCases != null && testCases.size() > 0 )
				{
					return testCases.get( 0 );
				}
				return null; 
				
			}
			else if( definitionType == UploadFileStep.Definition.WADL )
			{
				// get rest service from step
				RestService restService = definitionStep.getRestService();

				// create rest project
				project = wsdlProjectBuilder.createRestProject( definitionStep.getRestService(),
						restService.getAllResources() );

				if( project == null )
					return null;

				// create rest functional test
				List<WsdlTestCase> testCases = wsdlProjectBuilder.createRESTFunctionalTests( createSingleTestCase,
						definitionStep.getRestService(), wsdlProjectBuilder.getResourcesForTests( restService ) );
				if( testCases != null && testCases.size() > 0 )
				{
					return testCases.get( 0 );
				}
				return null;
			}
			// A definition type other than WSDL or WADL produces no test case.
			return null;
		}
		catch( Exception error )
		{
			UISupport.showErrorMessage( messages.get( "DefinitionTestCaseGeneratorStep.FailMessage" ) );
			// project stays null until a builder call has returned one, so only a project that was
			// actually created is removed.
			if( project != null )
				SoapUI.getWorkspace().removeProject( project );
			return null;
		}

	}

}
