package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.UniqueUserIdentifier;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.exceptions.LogoutCanceledException;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.slm.tokens.license.LicenseToken;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;
import com.welvitro.ready.license.state.LicenseState;
import com.welvitro.ready.license.state.LogoutRequestEvent;
import com.welvitro.ready.license.state.SlmShutdownRequestEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.engio.mbassy.listener.Handler;

/**
 * Single instance, registered on the EventBus when constructed, so it receives logout and shutdown
 * events in both GUI and runner.
 */
@Singleton
public class DefaultLicenseStateManager implements LicenseStateManager
{
	/**
	 * Guards moduleToFlow in loggedIn, hasRegisteredFlow and logoutRequest.
	 */
	private final Object loginLock = new Object();

	private final Map<LicensedModule, LicenseFlow> moduleToFlow = new HashMap<>();

	private final LicenseState licenseState;
	private final NullFlow nullFlow;

	@Inject
	public DefaultLicenseStateManager(LicenseState licenseState, NullFlow nullFlow)
	{
		this.licenseState = licenseState;
		this.nullFlow = nullFlow;

		//Registered for logout and shutdown events in both GUI and Runner
		EventBus.getEventBus().register(this);
	}

	@Override
	public LicenseManagerService getForModule(LicensedModule licensedModule)
	{
		// The first manager for the module wins. A module without a manager throws
		// IllegalArgumentException.
		return licenseState.getLicenseManagers().stream().filter(manager -> manager.getLicensedModule() == licensedModule)
				.findFirst().orElseThrow(() -> new IllegalArgumentException("No license manager found for module: " + licensedModule));
	}

	@Override
	public List<LicenseManagerService> getLicenseManagers()
	{
		return licenseState.getLicenseManagers();
	}

	@Override
	public UserProfile getCurrentUser(LicensedModule licensedModule)
	{
		// A null module yields a null user rather than an exception.
		if(licensedModule == null)
		{
			return null;
		}
		return licenseState.getCurrentUser(licensedModule.getSlmProduct());
	}

	@Override
	public UniqueUserIdentifier getUserIdentificationInformation()
	{
		return licenseState.getUserIdentificationInformation();
	}

	@Override
	public boolean hasConnectionIssues()
	{
		return licenseState.hasConnectionIssues();
	}

	@Override
	public void loggedIn(LicenseFlow flow)
	{
		// Always maps the same three modules to the given flow, replacing any earlier mapping.
		// VirtServer and TestEngine are never mapped here, so release and logout find no flow for
		// them.
		synchronized (loginLock)
		{
			// TODO map list of modules to keep track
			Stream.of(LicensedModule.LoadUI, LicensedModule.SoapUIPro, LicensedModule.ServiceV).forEach(product -> moduleToFlow.put(product, flow));
		}
	}


	public LicenseFlowType getLicenseFlowTypeForModule(LicensedModule licensedModule)
	{
		// Returns NONE for a null module or one with no recorded login.
		if(!moduleToFlow.isEmpty() && licensedModule != null)
		{
			LicenseFlow flow = moduleToFlow.get(licensedModule);
			if (flow != null)
			{
				return flow.getLicenseFlowType();
			}
		}
		return LicenseFlowType.NONE;
	}

	/**
	 * At least one existing SLM Logged_in entry for modules ("soapUIPro", "loadUI" and/or "serviceV")
	 *
	 */
	@Override
	public boolean hasRegisteredFlow()
	{
		synchronized (loginLock)
		{
			return !moduleToFlow.isEmpty();
		}
	}

	@Handler
	@Override
	public void logoutRequest(LogoutRequestEvent event)
	{
		synchronized(loginLock)
		{
			//No logins stored - fall back to non-flow related null-flow method
			if(moduleToFlow.isEmpty())
			{
				// With no recorded login, logout goes through the null flow.
				nullFlow.logout();
			}
			else //If we have any logins, let's log out
			{
				// A null module means logging out everything. Only one of the distinct flows has
				// logout called, and then all mappings are cleared.
				if (event.getModule() == null)
				{
					//TODO first target rest-based logouts, then oauth2, so if there was a failure in the first it's handled better than just aborting
					new HashSet<>(moduleToFlow.values()).stream().findAny().ifPresent(LicenseFlow::logout);
					moduleToFlow.clear();
				}
				else
				{
					//moduleToFlow tracks logins, the different API flows occur after logins
					LicenseFlow flow = moduleToFlow.get(event.getModule());
					if (flow != null)
					{
						try
						{
							// The mapping is removed only after logout returns. A canceled logout
							// keeps it, and any other exception propagates.
							flow.logout();
							moduleToFlow.remove(event.getModule());
						}
						catch (LogoutCanceledException e)
						{
							licenseLog.debug(e.getMessage());
						}
					}
					//TODO otherwise handle error: user is trying to do an unsupported logout - of an unknown type? This is an error!
				}
			}
		}
	}

	@Override
	public void releaseLicense(LicensedModule licensedModule)
	{
		// Null or unmapped modules are ignored.
		if(!moduleToFlow.isEmpty() && licensedModule != null)
		{
			//moduleToFlow tracks logins, the different API flows occur after logins
			LicenseFlow flow = moduleToFlow.get(licensedModule);
			if (flow != null)
			{
				// Release leaves the module's login mapping in place.
				flow.release(licensedModule);
			}
			//TODO otherwise handle error: user is trying to do an unsupported release - of an unknown type? This is an error!
		}
	}

	@Handler
	@Override
	public void shutdownRequest(SlmShutdownRequestEvent event)
	{
		licenseState.shutdown();
	}

	@Override
	public Map<Integer, LicenseStatusInformation> getLicenseStatuses()
	{
		return licenseState.getLicenseStatuses();
	}

	@Override
	public boolean atLeastOneLicenseAvailableForceAcquire()
	{
		return licenseState.atLeastOneLicenseAvailableForceAcquire();
	}

	@Override
	public boolean atLeastOneLicenseAvailable()
	{
		return licenseState.atLeastOneLicenseAvailable();
	}

	@Override
	public License getLicense(LicensedModule licensedModule, boolean shouldAcquire)
	{
		return licenseState.getLicense(licensedModule, shouldAcquire);
	}

	@Override
	public void removeDisabledLicense(LicensedModule licensedModule)
	{
		licenseState.removeDisabledLicense(licensedModule);
	}

	@Override
	public List<LicensedModule> getLicensedModules()
	{
		return licenseState.getLicensedModules();
	}

	@Override
	public boolean hasAnyLicensesStored()
	{
		return licenseState.hasAnyLicensesStored();
	}

	@Override
	public int getMinHoursTillExpiration()
	{
		return licenseState.getMinHoursTillExpiration();
	}

	@Override
	public boolean isValidLicensePresent(LicensedModule licensedModule)
	{
		// Reads without acquiring. getForModule throws for a module with no manager.
		License license = getForModule(licensedModule).getLicenseNoAcquire();
		return (license != null && license.getState() != null && license.getState() == License.LicenseState.VALID);
	}

	@Override
	public LicensedModule getVirtServerOrServiceVModule()
	{
		//VirtServer if it is among the licensed modules, otherwise ServiceV
		return (getLicensedModules().contains(LicensedModule.VirtServer) ?  LicensedModule.VirtServer : LicensedModule.ServiceV);
	}

	@Override
	public LicensedModule getTestServerOrServiceVModule()
	{
		//TestEngine if it is among the licensed modules, otherwise SoapUIPro
		return (getLicensedModules().contains(LicensedModule.TestEngine) ?  LicensedModule.TestEngine : LicensedModule.SoapUIPro);
	}

	@Override
	public boolean isValidNonTrialLicensePresent(LicensedModule licensedModule)
	{
		License license = getForModule(licensedModule).getLicenseNoAcquire();
		// The same as isValidLicensePresent, but trial licenses are excluded.
		return (license != null && license.getState() != null && license.getState() == License.LicenseState.VALID && !license.isTrial());
	}

	@Override
	public LicenseToken getLicenseToken(LicensedModule licensedModule)
	{
		return licenseState.getLicenseToken(licensedModule);
	}
}
