/*
 * Builds the wizard used when existing test cases may be chosen. It attaches the same three
 * branches as the no-test-case wizard to a NewLoadUITestExistingTestCaseBranchDialog, which adds a
 * choice between creating a new test case and picking an existing one.
 */
package com.eviware.loadui.ui.view.test.add.testcase;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.ui.readydialog.StepByStepDialog;

public class CreateLoadTestWithTestCaseDialog extends CreateLoadTestAbstractDialog
{
	/**
	 * Messages are looked up for CreateLoadTestNoTestCaseDialog, so every key here, the prompt key
	 * included, is resolved against that class's bundle.
	 */
	private static MessageSupport messages = MessageSupport.getMessages( CreateLoadTestNoTestCaseDialog.class );

	public CreateLoadTestWithTestCaseDialog()
	{
		// Only the prompt key differs from the no-test-case wizard; title and help link reuse the
		// same keys.
		dialogDescription = new NewLoadUITestExistingTestCaseBranchDialog( SoapUI.getWorkspace(),
				messages.get( "CreateLoadTestNoTestCaseDialog.title" ),
				messages.get( "CreateLoadTestWithTestCaseDialog.prompt" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.LearnAbout" ), "/projects/intro/new_project/start" );

		// Same branches in the same order as CreateLoadTestNoTestCaseDialog: description, then
		// URI, then discovery.
		dialogDescription.addBranch( messages.get( "CreateLoadTestNoTestCaseDialog.option.description.caption" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.option.description.description" ),
				createDescriptionBranchDialog() );

		dialogDescription.addBranch( messages.get( "CreateLoadTestNoTestCaseDialog.option.uri.caption" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.option.uri.description" ), createURIBranchDialog() );

		dialogDescription.addBranch( messages.get( "CreateLoadTestNoTestCaseDialog.option.discovery.caption" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.option.discovery.description" ),
				createDiscoveryBranchDialog() );
	}

	@SuppressWarnings( "unused" )
	private StepByStepDialog createExistingTestCaseBranch()
	{
		// Builds a branch with only the definition template step and no file upload step before
		// it.
		StepByStepDialog descriptionDialog = new StepByStepDialog( messages.get( "CreateLoadTestNoTestCaseDialog.title" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.steps.descripiton" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.LearnAbout" ),
				"/projects/intro/new_project/start" );

		descriptionDialog.addStep( messages.get( "CreateLoadTestNoTestCaseDialog.steps.descripiton.selectTemplate" ),
				new SelectLoadUITemplateForDefinitionStep() );
		return descriptionDialog;
	}
}
