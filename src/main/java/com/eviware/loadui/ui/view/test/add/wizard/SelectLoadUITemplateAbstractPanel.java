/*
 * Base wizard step that lets the user choose a load-test template and then opens the dialog that
 * creates a test from it. build gets a template selector from the LoadUIViewFactory bean and marks
 * the step ready only while a template is selected and the selector reports itself armed. proceed
 * requires a selected template, asks the subclass for a WsdlTestCase through createTestCase, and
 * when one comes back opens NewLoadUITestFromTemplateDialog later on the Swing event thread.
 */
package com.eviware.loadui.ui.view.test.add.wizard;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.view.test.add.templates.NewLoadUITestFromTemplateDialog;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.loadui.view.test.add.creators.LoadUITemplateSelectorCreator;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.ready.ui.style.GlobalStyles;

import groovy.swing.SwingBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public abstract class SelectLoadUITemplateAbstractPanel extends WizardStepPanel
{
	private final static MessageSupport messages = MessageSupport.getMessages( SelectLoadUITemplateAbstractPanel.class );
    /**
     * Assigned in build, so proceed and the selection listener rely on build having run first.
     */
    private LoadUITemplateSelectorCreator templateSelectorCreator;

	public SelectLoadUITemplateAbstractPanel()
	{
		setLayout( GlobalStyles.growFillLayout() );
		doBuild();
	}

	protected WorkspaceImpl getWorkspace()
	{
		return ( WorkspaceImpl )SoapUI.getWorkspace();
	}

	@Override
	public String getStepName()
	{
		return messages.get( "SelectLoadUITemplateAbstractPanel.steps.descripiton.selectTemplate" );
	}

	@Override
	public boolean proceed()
	{
        // A missing template is reported, and proceed returns false without asking the subclass
        // for a test case.
        if( templateSelectorCreator.getSelectedTemplate() == null ) {
            UISupport.showErrorMessage( messages.get( "SelectExistingTestCasePanel.SelectTemplate" ) );
            return false;
        }

        // getting test case
        final WsdlTestCase wsdlTestCase = createTestCase();

        if( wsdlTestCase != null )
        {
            // The dialog opens after proceed has already returned true. The selector is given the
            // test case's project before the dialog is built with both.
            SwingUtilities.invokeLater( new Runnable()
            {
                @Override
                public void run()
                {
                    templateSelectorCreator.setWsdlProject(wsdlTestCase.getProject());
                    NewLoadUITestFromTemplateDialog dialog = new NewLoadUITestFromTemplateDialog(wsdlTestCase, templateSelectorCreator);
                    dialog.show();
                }
            } );
            return true;
        }
        // A null test case from the subclass, whether from an error or because nothing was
        // generated, makes proceed return false, and no dialog opens.
        return false;
	}

	/**
	 * Subclasses supply the test case the load test is based on, or null when none can be
	 * produced.
	 */
	protected abstract WsdlTestCase createTestCase();

	@Override
	protected Component build()
	{
        LoadUIViewFactory viewFactory = BeanInjector.getBean( LoadUIViewFactory.class );
        templateSelectorCreator = viewFactory.createLoadUITemplateSelectorCreator( false );
        templateSelectorCreator.addSelectionListener( new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setReadyToProceed( templateSelectorCreator.getSelectedTemplate() != null
                        && templateSelectorCreator.getArmed());
            }
        } );

		JPanel templateSelector = new JPanel( new MigLayout( "wrap", "16[]16", "8[]16[]0" ) );
		templateSelector.add( createHeaderLabel( messages.get( "SelectLoadUITemplateAbstractPanel.steps.descripiton" ) ) );
        templateSelector.add(templateSelectorCreator.buildNewStyleUI(new SwingBuilder()));


		return templateSelector;
	}

}
