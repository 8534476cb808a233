/*
 * Template step that takes the APIs stored in the wizard context under "__IMPORTED_APIS" and
 * generates a functional test case for them inside the project they already belong to. The type of
 * the collection's first element selects the WSDL or REST path, and only the first generated test
 * case is returned.
 */
package com.eviware.loadui.ui.view.test.add.wizard;

import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.steps.common.WsdlProjectBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectLoadUITemplateForDefinitionsPanel extends SelectLoadUITemplateAbstractPanel
{
	private final static MessageSupport messages = MessageSupport
			.getMessages( SelectLoadUITemplateForDefinitionsPanel.class );

	@Override
	@SuppressWarnings( "unchecked" )
	protected WsdlTestCase createTestCase()
	{
		WsdlProject project = null;
		try
		{
            Collection<Interface> coll = (Collection<Interface>) getContext().get( "__IMPORTED_APIS" );
            // Copied into a List so the first element can be read by index. An empty collection
            // makes list.get(0) throw, and a missing context entry makes the copy throw; both end
            // in the error message and a null result.
            List<Interface> list = new ArrayList<Interface>(coll);
			WsdlProjectBuilder wsdlProjectBuilder = new WsdlProjectBuilder( getWorkspace() );

			boolean createSingleTestCase = true;
			if( list.get( 0 ) instanceof WsdlInterface )
			{

                // The array copy throws ArrayStoreException if a later element is not a
                // WsdlInterface, which also ends in the catch.
                WsdlInterface[] selectedInterfaces = list.toArray(new WsdlInterface[list.size()]);

				// get project of the interfaces
                project = selectedInterfaces[ 0 ].getProject();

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
			else if( list.get( 0 ) instanceof RestService )
			{
                // get rest service from imported APIs
				RestService restService = (RestService) list.get(0);

				project = restService.getProject();

				if( project == null )
					return null;

				// create rest functional test
				List<WsdlTestCase> testCases = wsdlProjectBuilder.createRESTFunctionalTests( createSingleTestCase,
						restService, wsdlProjectBuilder.getResourcesForTests( restService ) );
				if( testCases != null && testCases.size() > 0 )
				{
					return testCases.get( 0 );
				}
				return null;
			}
			// A first element that is neither a WsdlInterface nor a RestService gives no test
			// case.
			return null;
		}
		catch( Exception error )
		{
			UISupport.showErrorMessage( messages.get( "SelectLoadUITemplateForGeneratorPanel.FailMessage" ) );
			if( project != null )
				getWorkspace().removeProject( project );
			return null;
		}

	}
}
