package com.eviware.loadui.ui.view.test.add.templates;

import com.eviware.loadui.ui.view.test.add.templates.creators.SlaView;
import com.eviware.loadui.ui.view.test.add.templates.creators.SummaryView;
import com.eviware.loadui.ui.view.test.add.templates.creators.TemplateConfigureCreatorView;
import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUICreatorTemplate;
import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUITestFromTemplateCreator;
import com.eviware.loadui.ui.view.test.add.templates.helpers.TestCreatorContext;
import com.eviware.soapui.impl.wsdl.actions.project.FlatDialog;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.UISupport;
import com.welvitro.loadui.view.test.add.creators.LoadUITemplateSelectorCreator;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

/**
 * Makes a load test of the test case from the chosen template: the test with the template's
 * profile and load, then its service levels (assertions and charted statistics), then a summary;
 * Finish opens the new load test.
 */
public class NewLoadUITestFromTemplateDialog
{
	private final WsdlTestCase wsdlTestCase;
	private final LoadUICreatorTemplate template;
	private final TestCreatorContext context;
	private final LoadUITestFromTemplateCreator creator;
	private final List<TemplateConfigureCreatorView> steps;

	public NewLoadUITestFromTemplateDialog( WsdlTestCase wsdlTestCase, LoadUITemplateSelectorCreator templateSelectorCreator )
	{
		this.wsdlTestCase = wsdlTestCase;
		template = templateSelectorCreator.getSelectedTemplate();
		context = new TestCreatorContext( wsdlTestCase.getProject(), template );
		creator = new LoadUITestFromTemplateCreator( template, context );
		steps = Arrays.asList( new SlaView( creator, template, null ), new SummaryView( creator, null ) );
	}

	public void show()
	{
		if( creator.configureTarget( wsdlTestCase, null ) && creator.configureRate( template.getVus() ) )
		{
			// the navigators list the new load test at once
			UISupport.refreshNavigator();
			new StepsDialog().setVisible( true );
		}
	}

	private class StepsDialog extends FlatDialog
	{
		private final CardLayout cardLayout = new CardLayout();
		private final JPanel cards = new JPanel( cardLayout );
		private int step;

		StepsDialog()
		{
			super( template.getCaption(), template.getDescription(), null, true );
		}

		@Override
		protected Component buildContent()
		{
			for( int i = 0; i < steps.size(); i++ )
				cards.add( steps.get( i ).getPanel(), String.valueOf( i ) );
			return cards;
		}

		@Override
		protected boolean handleOk()
		{
			steps.get( step ).configure( context );
			if( step == steps.size() - 1 )
			{
				UISupport.selectAndShow( context.getLoadTestModelItem() );
				return true;
			}
			step++ ;
			setTitle( steps.get( step ).getLabel() );
			cardLayout.show( cards, String.valueOf( step ) );
			if( step == steps.size() - 1 )
			{
				steps.get( step ).configure( context );
				setOkButtonLabel( "Finish" );
			}
			return false;
		}
	}
}
