package com.eviware.loadui.ui.actions.testsuite;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUICreatorTemplate;
import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUITestFromTemplateCreator;
import com.eviware.loadui.ui.view.test.add.templates.helpers.TestCreatorContext;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.loadui.view.test.add.creators.LoadUITemplateSelectorCreator;

import groovy.swing.SwingBuilder;

/**
 * Makes a load test of each test case of the suite, named after the case, from the template that
 * the template selector preselects.
 */
@ActionConfiguration( targetType = WsdlTestSuite.class )
public class GenerateLoadUITestsTestSuiteAction extends AbstractSoapUIAction<WsdlTestSuite>
{
	@Inject
	private LoadUIViewFactory viewFactory;

	public GenerateLoadUITestsTestSuiteAction()
	{
		super( "Generate Load Tests", "Creates a load test of each test case of this test suite" );
	}

	@Override
	public void perform( WsdlTestSuite testSuite, Object param )
	{
		LoadUITemplateSelectorCreator templateSelectorCreator = viewFactory.createLoadUITemplateSelectorCreator( true );
		templateSelectorCreator.buildNewStyleUI( new SwingBuilder() );
		LoadUICreatorTemplate template = templateSelectorCreator.getSelectedTemplate();
		for( WsdlTestCase testCase : testSuite.getTestCaseList() )
		{
			LoadUITestFromTemplateCreator creator = new LoadUITestFromTemplateCreator( template,
					new TestCreatorContext( testCase.getProject(), template ) );
			if( creator.configureTarget( testCase, testCase.getName() ) )
				creator.configureRate( template.getVus() );
		}
		// the navigators list the new load tests at once
		UISupport.refreshNavigator();
	}
}
