/*
 * Builds the wizard used when no test case exists yet: a NewProjectWizardDialog on the current
 * workspace with three branches, description, URI and discovery, added in that order.
 */
package com.eviware.loadui.ui.view.test.add.testcase;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.ui.readydialog.NewProjectWizardDialog;

public class CreateLoadTestNoTestCaseDialog extends CreateLoadTestAbstractDialog
{
	/**
	 * Keyed by this class; it hides the parent's messages field of the same name.
	 */
	private static MessageSupport messages = MessageSupport.getMessages( CreateLoadTestNoTestCaseDialog.class );

	public CreateLoadTestNoTestCaseDialog()
	{
		// The wizard is bound to the workspace returned by SoapUI at construction time.
		dialogDescription = new NewProjectWizardDialog( SoapUI.getWorkspace(), messages
				.get( "CreateLoadTestNoTestCaseDialog.title" ), messages.get( "CreateLoadTestNoTestCaseDialog.prompt" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.LearnAbout" ), "/projects/intro/new_project/start" );

		// Each branch pairs a caption and a description with a branch dialog built by the parent's
		// factories.
		dialogDescription.addBranch( messages.get( "CreateLoadTestNoTestCaseDialog.option.description.caption" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.option.description.description" ),
				createDescriptionBranchDialog() );

		dialogDescription.addBranch( messages.get( "CreateLoadTestNoTestCaseDialog.option.uri.caption" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.option.uri.description" ), createURIBranchDialog() );

		dialogDescription.addBranch( messages.get( "CreateLoadTestNoTestCaseDialog.option.discovery.caption" ),
				messages.get( "CreateLoadTestNoTestCaseDialog.option.discovery.description" ),
				createDiscoveryBranchDialog() );
	}
}
