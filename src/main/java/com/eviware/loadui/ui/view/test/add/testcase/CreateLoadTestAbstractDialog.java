/*
 * Base for the create-load-test wizards: three static factories each build a fresh
 * StepByStepDialog for one wizard branch. Discovery holds only a label, URI runs URI setup then
 * template selection, and description runs file upload then template selection. Subclass
 * constructors assign dialogDescription and attach these branches, and show displays it. Each
 * factory call creates new step objects, so two wizards never share branch instances.
 */
package com.eviware.loadui.ui.view.test.add.testcase;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.BranchingDialog;
import com.eviware.soapui.ui.readydialog.StepByStepDialog;
import com.eviware.soapui.ui.readydialog.steps.URISetupStep;
import com.eviware.soapui.ui.readydialog.steps.UploadFileStep;

public class CreateLoadTestAbstractDialog
{
	private static MessageSupport messages = MessageSupport.getMessages( CreateLoadTestAbstractDialog.class );

	/**
	 * Null until a subclass constructor assigns it; show passes it on as is.
	 */
	protected BranchingDialog dialogDescription;

	protected static StepByStepDialog createDiscoveryBranchDialog()
	{
		StepByStepDialog discroveryDialog = new StepByStepDialog( messages.get( "CreateLoadTestNoTestCaseDialog.title" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.steps.discovery" ), messages
						.get( "CreateLoadTestNoTestCaseDialog.LearnAbout" ),
				"/projects/intro/new_project/start" );

		// This branch gets only a label through addFictiveStepLabel, with no step object behind
		// it.
		discroveryDialog.addFictiveStepLabel( messages.get( "CreateLoadTestNoTestCaseDialog.steps.dummy" ) );

		return discroveryDialog;
	}

	protected static StepByStepDialog createURIBranchDialog()
	{
		StepByStepDialog uriDialog = new StepByStepDialog( messages.get( "CreateLoadTestNoTestCaseDialog.title" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.steps.uri" ), messages
						.get( "CreateLoadTestNoTestCaseDialog.LearnAbout" ),
				"/projects/intro/new_project/start" );

		// The URI setup step is added before the template step, so the template step comes after
		// the URI is entered.
		uriDialog.addStep( messages.get( "CreateLoadTestNoTestCaseDialog.steps.uri.uriSetup" ), new URISetupStep() );

		uriDialog.addStep( messages.get( "CreateLoadTestNoTestCaseDialog.steps.descripiton.selectTemplate" ),
				new SelectLoadUITemplateForURIStep() );
		return uriDialog;
	}

	protected static StepByStepDialog createDescriptionBranchDialog()
	{
		StepByStepDialog descriptionDialog = new StepByStepDialog( messages.get( "CreateLoadTestNoTestCaseDialog.title" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.steps.descripiton" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.LearnAbout" ),
				"/projects/intro/new_project/start" );

		// The file upload step is added before the definition template step.
		descriptionDialog.addStep( messages.get( "CreateLoadTestNoTestCaseDialog.steps.descripiton.file" ),
				new UploadFileStep() );

		descriptionDialog.addStep( messages.get( "CreateLoadTestNoTestCaseDialog.steps.descripiton.selectTemplate" ),
				new SelectLoadUITemplateForDefinitionStep() );
		return descriptionDialog;
	}

	public void show()
	{
		// Call only after a subclass constructor has set dialogDescription.
		UISupport.showDialog( dialogDescription );
	}
}
