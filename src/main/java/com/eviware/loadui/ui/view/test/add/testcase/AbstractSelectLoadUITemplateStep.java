/*
 * Provides a wizard step that shows a load test template selector and, once a template is picked,
 * asks a subclass for a test case and opens a configuration dialog for it. The constructor builds
 * the selector and places its UI in a fixed-size panel. When the step is left, actionAfterStep
 * checks the selection, calls createTestCase, gives the selector the test case's project and shows
 * NewLoadUITestFromTemplateDialog with both.
 */
package com.eviware.loadui.ui.view.test.add.testcase;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.view.test.add.templates.NewLoadUITestFromTemplateDialog;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.SimpleDialogStep;
import com.google.inject.Inject;
import com.welvitro.loadui.view.test.add.creators.LoadUITemplateSelectorCreator;

import groovy.swing.SwingBuilder;

import java.awt.Dimension;

import javax.swing.JPanel;

public abstract class AbstractSelectLoadUITemplateStep extends SimpleDialogStep
{
	private static MessageSupport messages = MessageSupport.getMessages( AbstractSelectLoadUITemplateStep.class );

	private final LoadUIViewFactory viewFactory;

	private final LoadUITemplateSelectorCreator templateSelectorCreator;

	@Inject
	public AbstractSelectLoadUITemplateStep()
	{
		// The factory is looked up from BeanInjector here; the constructor takes no arguments.
		viewFactory = BeanInjector.getBean( LoadUIViewFactory.class );
		templateSelectorCreator = viewFactory.createLoadUITemplateSelectorCreator( true );

		JPanel sizeStrictPanel = new JPanel();
		// The wrapper panel asks for 677 by 248 pixels, whatever size the selector UI itself
		// prefers.
		sizeStrictPanel.setPreferredSize( new Dimension( 677, 248 ) );

		sizeStrictPanel.add( templateSelectorCreator.buildNewStyleUI( new SwingBuilder() ) );

		add( sizeStrictPanel );
		revalidate();
	}

	@Override
	public boolean isProceed()
	{
		// Always false, whatever the selector state.
		return false;
	}

	@Override
	public boolean actionAfterStep()
	{
		// With no template chosen, an error is shown and false is returned before createTestCase
		// is called, so no test case is built.
		if( templateSelectorCreator.getSelectedTemplate() == null )
		{
			UISupport.showErrorMessage( messages.get( "AbstractSelectLoadUITemplateStep.SelectTemplate" ) );

			return false;
		}

		// A null result from the subclass ends the step with false and no dialog.
		WsdlTestCase wsdlTestCase = createTestCase();

		if( wsdlTestCase != null )
		{
			// The project is set on the selector before the dialog is built, because the dialog
			// receives that same selector.
			templateSelectorCreator.setWsdlProject( wsdlTestCase.getProject() );
			NewLoadUITestFromTemplateDialog configureDialog = new NewLoadUITestFromTemplateDialog( wsdlTestCase,
					templateSelectorCreator );

			configureDialog.show();

			return true;
		}

		return false;
	}

	/**
	 * May return null; actionAfterStep then returns false.
	 */
	protected abstract WsdlTestCase createTestCase();
}
