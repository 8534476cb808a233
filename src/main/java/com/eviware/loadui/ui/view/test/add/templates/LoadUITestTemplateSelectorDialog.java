/*
 * Lets the user pick a load-test template for a given test case and then moves on to a follow-up
 * dialog. buildContent creates an info label and a template selector from the injected view
 * factory, tied to the test case's project. It also adds Next and Cancel buttons. Pressing Next
 * closes this dialog and opens NewLoadUITestFromTemplateDialog with the test case and the same
 * selector creator, so the choice made here is carried forward. The selector creator exists only
 * after buildContent has run, and nextButtonPressed depends on it.
 */
package com.eviware.loadui.ui.view.test.add.templates;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.ui.readydialog.components.ReadyApiButton;
import com.eviware.soapui.ui.readydialog.components.ReadyApiInfoLabel;
import com.welvitro.loadui.view.test.add.creators.LoadUITemplateSelectorCreator;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;

import groovy.swing.SwingBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class LoadUITestTemplateSelectorDialog extends ReadyApiBaseDialog
{
	private static final MessageSupport messages = MessageSupport.getMessages( LoadUITestTemplateSelectorDialog.class );
	private static final Dimension DIALOG_PREFERRED_SIZE = new Dimension( 750, 530 );

	/**
	 * Looked up through BeanInjector each time a dialog is constructed.
	 */
	private final LoadUIViewFactory viewFactory = BeanInjector.getBean( LoadUIViewFactory.class );
	private final WsdlTestCase wsdlTestCase;

	private LoadUITemplateSelectorCreator templateSelectorCreator;

	public LoadUITestTemplateSelectorDialog( WsdlTestCase wsdlTestCase )
	{
		// Besides the title and size, the base dialog gets the text and path for its help link.
		super( messages.get( "LoadUITestTemplateSelectorDialog.Title" ), DIALOG_PREFERRED_SIZE,
				messages.get( "LoadUITestTemplateSelectorDialog.HelpLink.LearnAboutCreatingLoadTest.Text" ),
				"/loadui_ng/configure/new/templates/start" );
		this.wsdlTestCase = wsdlTestCase;
	}

	@Override
	public JComponent buildContent()
	{
		JPanel contentPanel = new JPanel( new MigLayout( "wrap", "8[grow, fill]8", "10[]14[grow, fill]8" ) );

		ReadyApiInfoLabel templatesInfoLabel = new ReadyApiInfoLabel(
				messages.get( "LoadUITestTemplateSelectorDialog.Label.LoadTestTemplates.Text" ) );
		templatesInfoLabel.setHorizontalAlignment( SwingConstants.CENTER );
		contentPanel.add( templatesInfoLabel );

		// Assigned here instead of in the constructor, so it stays null until the content is
		// built.
		templateSelectorCreator = viewFactory.createLoadUITemplateSelectorCreator( true );
		// The project is set before the UI is built, in the order the creator is used here.
		templateSelectorCreator.setWsdlProject( wsdlTestCase.getProject() );
		// Each call builds with a fresh SwingBuilder, and the returned component fills the grow
		// row of the layout.
		contentPanel.add( templateSelectorCreator.buildNewStyleUI( new SwingBuilder() ) );

		ReadyApiButton nextButton = new ReadyApiButton(
				messages.get( "LoadUITestTemplateSelectorDialog.Button.Next.Text" ) );
		nextButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				nextButtonPressed();
			}
		} );
		// Next is added before the Cancel button that the base class supplies.
		addButton( nextButton );
		addCancelButton();

		return contentPanel;
	}

	private void nextButtonPressed()
	{
		// This dialog is closed first, but the selector creator object lives on, because it is
		// passed to the next dialog.
		dispose();

		NewLoadUITestFromTemplateDialog newLoadUITestDialog = new NewLoadUITestFromTemplateDialog( wsdlTestCase,
				templateSelectorCreator );
		newLoadUITestDialog.show();
	}
}
