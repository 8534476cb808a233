/*
 * Decides how a license flow gets a usable license. In the GUI, while the UI-ready supplier
 * reports false, execute reschedules itself through the scheduler with the same arguments. Once it
 * may run, it resumes the flow and checks availability. From the command line it logs in and fails
 * with an unchecked exception if no license can be forced. In the GUI it either registers the flow
 * and opens the license manager when licenses are stored, or runs the install wizard on the Swing
 * event thread and then registers or prompts.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.scheduler.ExecutionScheduler;
import com.welvitro.ready.license.slm.exceptions.LicenseActivationFailedExceptionUnchecked;
import com.welvitro.ready.license.ui.wizard.install.InstallLicenseWizard;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

public class CheckAndInstallLicenses
{
	private final ExecutionScheduler executionScheduler;
	private final Supplier<Boolean> isUiReadySupplier;
	private final Function<LicenseFacade, InstallLicenseWizard> licenseWizardCreator;
	private final Runnable licenseManagerPrompt;

	public CheckAndInstallLicenses(ExecutionScheduler executionScheduler, Supplier<Boolean> isUiReadySupplier,
	                               Function<LicenseFacade, InstallLicenseWizard> licenseWizardCreator, Runnable licenseManagerPrompt)
	{
		this.executionScheduler = executionScheduler;
		this.isUiReadySupplier = isUiReadySupplier;
		this.licenseWizardCreator = licenseWizardCreator;
		this.licenseManagerPrompt = licenseManagerPrompt;
	}

	public void execute(LicenseFacade licenseFacade, LicenseUserInterface userInterface, LicenseFlow selectedFlow, LicenseFlowParameters parameters)
	{
		// Only COMMAND_LINE bypasses the UI-ready wait; every other interface value waits.
		boolean isCommandLine = userInterface == LicenseUserInterface.COMMAND_LINE;
		// CommandLine executions must never need to wait for GUI operations
		if (!isCommandLine && !isUiReadySupplier.get())
		{
			//Schedule for later execution when user interface components are ready, reuse the same parameters as before
			reExecute(licenseFacade, userInterface, selectedFlow, parameters);
		}
		else
		{
			LicenseStateManager licenseStateManager = licenseFacade.getLicenseStateManager();
			// The flow is resumed before any availability check, so each check below sees the
			// resumed state.
			selectedFlow.resume(parameters);

			if (!licenseStateManager.atLeastOneLicenseAvailable())
			{
				if(isCommandLine)
				{
					selectedFlow.login(parameters);

					// The force-acquire variant is checked after login, so a successful login with
					// a license in the portal registers the flow.
					if(licenseStateManager.atLeastOneLicenseAvailableForceAcquire())
					{
						licenseStateManager.loggedIn(selectedFlow);
					}
					else //Errored or no license in the portal
					{
						// Unchecked, so it ends this call and propagates to the caller.
						throw new LicenseActivationFailedExceptionUnchecked("There is no license found. Please verify the license server address.");
					}
				}
				else if(licenseStateManager.hasAnyLicensesStored())
				{
					// The flow is registered even though no license is available yet; the prompt
					// then lets the user pick among the stored ones.
					licenseStateManager.loggedIn(selectedFlow);
					licenseManagerPrompt.run();
				}
				else
				{
					// The wizard is built on the calling thread but runs later on the event
					// thread, so execute returns before the wizard finishes.
					InstallLicenseWizard installLicenseWizard = licenseWizardCreator.apply(licenseFacade);
					SwingUtilities.invokeLater(() -> {
						installLicenseWizard.execute();

						if (licenseStateManager.atLeastOneLicenseAvailable())
						{
							// Keeps any flow that was already registered while the wizard ran,
							// instead of overwriting it.
							if (!licenseStateManager.hasRegisteredFlow())
							{
								licenseStateManager.loggedIn(selectedFlow);
							}
						}
						else
						{
							licenseManagerPrompt.run();
						}
					});
				}
			}
			else
			{
				licenseStateManager.loggedIn(selectedFlow);
			}
		}
	}

	public void reExecute(LicenseFacade licenseFacade, LicenseUserInterface userInterface, LicenseFlow selectedFlow, LicenseFlowParameters parameters)
	{
		executionScheduler.schedule(() -> execute(licenseFacade, userInterface, selectedFlow, parameters));
	}
}
