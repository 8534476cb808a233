/*
 * Presents two LicenseManagerService delegates, one for SoapUING and one for SoapUIPro, as a
 * single service. initLicenseSupport initializes the NG delegate first and marks it active if its
 * license is valid; otherwise it initializes the Pro delegate and marks that one active. Most
 * calls are then forwarded to whichever delegate the state field names. Some methods instead query
 * both delegates or choose one by validity, reserve or floating status. Floating installation
 * tries the delegates in an order remembered through LicenseSettings, and a success switches the
 * active delegate.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.OfflineActivationDetails;
import com.welvitro.ready.license.api.OfflineDeactivationDetails;
import com.welvitro.ready.license.exception.ExpireDateNotSetException;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.exception.StartDateInFutureException;
import com.welvitro.ready.license.protection.LicenseActivationResult;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.SoapuiProtectionSupport;

import dev.entities.Customer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.prefs.BackingStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.welvitro.ready.license.LicenseType.PROFESSIONAL;
import static com.welvitro.ready.license.LicenseType.TRIAL;
import static com.welvitro.ready.license.protection.LicensedModule.SoapUING;
import static com.welvitro.ready.license.protection.LicensedModule.SoapUIPro;

/**
 * This LicenseManagerService delegates work to much more specific license manager instances:
 * <ul>
 *     <li>NG license manager</li>
 *     <li>SoapUI Pro license manager</li>
 * </ul>
 * At any  given time only one license is active
 * The currently active license is chosen based on ordering:
 *  - The license is checked in the following order:
 *      1. NG
 *      2. SoapUI Pro
 *  - If a valid NG license is found first, then it becomes active and all the calls get delegated to NGLicenseManagerService.
 *  Otherwise SoapUI Pro license manager becomes active.
 */
public class CombinedSoapUILicenseManagerService implements LicenseManagerService {

	private static Logger log = LoggerFactory.getLogger(CombinedSoapUILicenseManagerService.class);
	private final LicenseManagerService proLicenseManagerService;
	private final LicenseManagerService ngLicenseManagerService;

	/**
	 * This is set when initLicenseSupport finishes. It makes later calls return early unless a
	 * reload is forced.
	 */
	private boolean initialized;
	enum State {
		NG_LICENSE_INITIALISED,
		PRO_LICENSE_INITIALISED
	}
	
	/**
	 * Serializes initLicenseSupport, so two callers cannot initialize the delegates at the same
	 * time.
	 */
	private final Object lock = new Object();
	/**
	 * The field is package-private and not final, so code in the same package can replace it with
	 * another LicenseSettings.
	 */
	LicenseSettings settings = new DefaultLicenseSettings();
	/**
	 * The value stays null until initialization or a floating install. While it is null,
	 * getActiveLicenseManagerService falls back to the Pro delegate.
	 */
	private State state;
	public CombinedSoapUILicenseManagerService(LicenseManagerService proLicenseManagerService, LicenseManagerService ngLicenseManagerService) {
		this.proLicenseManagerService = proLicenseManagerService;
		this.ngLicenseManagerService = ngLicenseManagerService;
	}

	@Override
	public void initLicenseSupport(boolean publishEvents, boolean forceLicenseFileReload) throws IOException, InvalidLicenseException {
		synchronized (lock) {
			// Without forceLicenseFileReload a repeat call keeps the earlier choice of active
			// delegate.
			if (this.initialized && !forceLicenseFileReload)
				return;
			
			// NG takes priority: this call initializes the Pro delegate only when NG reports no
			// valid license.
			ngLicenseManagerService.initLicenseSupport(publishEvents, forceLicenseFileReload);
			if (ngLicenseManagerService.isLicenseValid()) {
				state = State.NG_LICENSE_INITIALISED;
			} else {
				proLicenseManagerService.initLicenseSupport(publishEvents, forceLicenseFileReload);
				// The state becomes PRO even when Pro's license is also invalid, and later
				// validity questions then go to Pro.
				state = State.PRO_LICENSE_INITIALISED;
			}
			initialized = true;
		}
	}

	@Override
	public void initLicenseSupport(boolean reReadLicense) throws IOException, InvalidLicenseException {
		// One flag drives both arguments, so true both publishes events and forces a re-read after
		// an earlier initialization.
		initLicenseSupport(reReadLicense, reReadLicense);
	}

	@Override
	public boolean installFloatingLicense(String licenseServerAddress) throws InvalidLicenseException, IOException {
		// Forwarded calls act only on the delegate that state selects at the moment of the call.
		return getActiveLicenseManagerService().installFloatingLicense(licenseServerAddress);
	}

	@Override
	public LicenseActivationResult activateLicenseOnline(Customer customer) {
		return getActiveLicenseManagerService().activateLicenseOnline(customer);
	}

	@Override
	public OfflineActivationDetails initiateOfflineActivation() throws IOException {
		return getActiveLicenseManagerService().initiateOfflineActivation();
	}

	@Override
	public OfflineDeactivationDetails deactivateOffline() {
		return getActiveLicenseManagerService().deactivateOffline();
	}

	@Override
	public SoapuiProtectionSupport getProtectionHelper() {
		return getActiveLicenseManagerService().getProtectionHelper();
	}

	@Override
	public boolean deactivateLicenseOnline() {
		return getActiveLicenseManagerService().deactivateLicenseOnline();
	}

	@Override
	public int deactivateLicense() throws InvalidLicenseException {
		return getActiveLicenseManagerService().deactivateLicense();
	}

	@Override
	public boolean isLicenseValid() {
		// On first use this initializes lazily, with no events and no reload. An initialization
		// exception is logged and reported as no valid license.
		if(!initialized)
		{
			try {
				initLicenseSupport(false, false);
			}
			catch (Exception ex)
			{
				log.error("Failed to initialize license.", ex);
				return false;
			}
		}
		// Validity comes from the active delegate alone, so a valid Pro license does not count
		// while NG is active.
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		return activeLicenseManagerService != null && activeLicenseManagerService.isLicenseValid();
	}

	@Override
	public LicenseInfo getLicenseInfo() {
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		return activeLicenseManagerService == null ? null : activeLicenseManagerService.getLicenseInfo();
	}

	@Override
	public int getNumberOfAllowedRunningVirts() {
		return 0;
	}

	@Override
	public void runtimeExpiration() {
		// Expiration is signalled to both delegates, not just the active one.
		ngLicenseManagerService.runtimeExpiration();
		proLicenseManagerService.runtimeExpiration();
	}

	@Override
	public boolean installFloatingLicense() throws InvalidLicenseException, IOException, ExpireDateNotSetException {
		
		// The active license and the reserve license files are removed before either delegate is
		// tried.
		deleteExistingLicense();


		// The default order is Pro then NG. If the last successful floating license was SoapUING,
		// the list is reversed so NG goes first.
		List<LicenseManagerService> licenseManagers = new ArrayList<>(Arrays.asList(proLicenseManagerService,ngLicenseManagerService));
		if (settings.getLastSuccessfulFloatingLicense().equals(SoapUING.name())) {
			Collections.reverse(licenseManagers);
		}
		// If the first delegate throws or returns false, the second is tried.
		// StartDateInFutureException is the exception to this: it is rethrown, so the second
		// delegate is skipped.
		try {
			LicenseManagerService firstLicenseManager = licenseManagers.get(0);
			if (firstLicenseManager.installFloatingLicense()) {
				onFloatingLicenseInstalled(firstLicenseManager.getLicensedModule());
				return true;
			}
		} catch (StartDateInFutureException e) {
			throw e;
		} catch (Exception ignored) {
		}
		// Exceptions from the second attempt reach the caller.
		boolean licenseInstalled = licenseManagers.get(1).installFloatingLicense();
		if (licenseInstalled)
		{
			onFloatingLicenseInstalled(licenseManagers.get(1).getLicensedModule());
		}
		return licenseInstalled;
	}

	private void onFloatingLicenseInstalled(LicensedModule licensedModule) {
		// Recording the winner makes the next install try it first. Setting state makes it the
		// active delegate right away.
		settings.setLastSuccessfulFloatingLicense(licensedModule);
		state = licensedModule == SoapUING ? State.NG_LICENSE_INITIALISED : State.PRO_LICENSE_INITIALISED;
	}

	@Override
	public LicensedModule getLicensedModule() {
		// Reports SoapUING whichever delegate is active.
		return SoapUING;
	}

	@Override
	public void saveVersionAndInstallationType() {
		try {
			// A single trial-or-pro decision, taken from the active license, is written for both
			// modules with the current READY_API_VERSION. A BackingStoreException skips the
			// remaining writes and is only logged.
			if (getLicenseInfo().isTrial()) {
				settings.setInstallationType(SoapUING, TRIAL);
				settings.saveTrialVersion(SoapUING);

				settings.setInstallationType(SoapUIPro, TRIAL);
				settings.saveTrialVersion(SoapUIPro);
			} else {
				settings.setInstallationType(SoapUING, PROFESSIONAL);
				settings.saveProVersion(SoapUING);

				settings.setInstallationType(SoapUIPro, PROFESSIONAL);
				settings.saveProVersion(SoapUIPro);
			}
			settings.setShowProReminderOnStartup(SoapUING, true);
		} catch (BackingStoreException e) {
			log.error("Couldn't save product version and installation type");
		}
	}

	@Override
	public boolean isLicensePresent() {
		// Either delegate reporting a license is enough. Pro is asked first.
		return proLicenseManagerService.isLicensePresent() || ngLicenseManagerService.isLicensePresent();
	}

	@Override
	public boolean hasTrialExpiredRecently() {
		return proLicenseManagerService.hasTrialExpiredRecently() || ngLicenseManagerService.hasTrialExpiredRecently();
	}

	@Override
	public boolean hasProExpiredRecently() {
		return proLicenseManagerService.hasProExpiredRecently() || ngLicenseManagerService.hasProExpiredRecently();
	}

	@Override
	public String getLicenseFilePath() {
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		return activeLicenseManagerService == null? proLicenseManagerService.getLicenseFilePath() : activeLicenseManagerService.getLicenseFilePath();
	}

	@Override
	public int deactivateLicense(boolean save) {
		// This chooses by NG validity at call time rather than by state, so it can pick a
		// different delegate than the forwarded calls do.
		if (ngLicenseManagerService.isLicenseValid()) {
			return ngLicenseManagerService.deactivateLicense(save);
		}
		return proLicenseManagerService.deactivateLicense(save);
	}

	@Override
	public void invalidateLicense() {
		if (ngLicenseManagerService.isLicenseValid()) {
			ngLicenseManagerService.invalidateLicense();
		} else {
			proLicenseManagerService.invalidateLicense();
		}
	}

	@Override
	public void promptForLicenseInHeadlessMode() throws IOException, InvalidLicenseException {
		((LicenseManagerServiceImpl)ngLicenseManagerService).installLicenseInHeadlessMode(this, SoapUING, SoapUIPro);
	}

	@Override
	public boolean isFloatingLicense() {
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		return activeLicenseManagerService != null && activeLicenseManagerService.isFloatingLicense();
	}

	@Override
	public void checkInFloatingLicense() throws IOException, InvalidLicenseException {
		// This chooses by NG's floating status and falls back to Pro otherwise.
		if (ngLicenseManagerService.isFloatingLicense()) {
			ngLicenseManagerService.checkInFloatingLicense();
		} else {
			proLicenseManagerService.checkInFloatingLicense();
		}
	}

	@Override
	public void deleteExistingLicense() {
		LicenseManagerService activeLicenseManager = getActiveLicenseManagerService();
		if (activeLicenseManager != null) {
			activeLicenseManager.deleteExistingLicense();
		}
		else
		{
			ngLicenseManagerService.deleteExistingLicense();
			proLicenseManagerService.deleteExistingLicense();
		}

		// Reserve license files are deleted per module. A false result is only logged as a
		// warning, never thrown.
		if (!deleteReserveLicenseIfExists(SoapUING) || !deleteReserveLicenseIfExists(SoapUIPro))
		{
			log.warn("Couldn't delete reserve licenses properly");
		}
	}

	/**
	 * Returns true when the file is absent or was deleted, and false only when File.delete reports
	 * failure.
	 */
	protected boolean deleteReserveLicenseIfExists(LicensedModule licenseModule) {
		File reserveLicenseFile = new File(licenseModule.getReserveLicenseFilePath());
		if (reserveLicenseFile.exists()) {
			return reserveLicenseFile.delete();
		}
		return true;
	}

	@Override
	public String getFloatingLicenseServerAddress() {
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		return activeLicenseManagerService == null ? null : activeLicenseManagerService.getFloatingLicenseServerAddress();
	}

	@Override
	public boolean reserveLicenseExists() {
		// True when either delegate holds a reserve license. NG is checked first.
		return ngLicenseManagerService.reserveLicenseExists() || proLicenseManagerService.reserveLicenseExists();
	}

	@Override
	public Date getReservedLicenseStartDate() {
		// NG's start date is used when NG has a reserve license. Otherwise Pro is asked, even if
		// Pro has none.
		if (ngLicenseManagerService.reserveLicenseExists())
		{
			return ngLicenseManagerService.getReservedLicenseStartDate();
		}
		else {
			return proLicenseManagerService.getReservedLicenseStartDate();
		}
		
	}

	@Override
	public boolean isLicenseInitialized() {
		return initialized;
	}

	@Override
	public void beforeInstallation(LicensedModule moduleToInstall) {
		// Before one module is installed, the other delegate's existing license is deleted. Any
		// module other than SoapUING counts as Pro here.
		if (moduleToInstall == SoapUING) {
			proLicenseManagerService.deleteExistingLicense();
		} else {
			ngLicenseManagerService.deleteExistingLicense();
		}
	}

	@Override
	public boolean supports(LicensedModule module) {
		return ngLicenseManagerService.supports(module) || proLicenseManagerService.supports(module);
	}

	@Override
	public String getExpiredLicenseNumber() {
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		return activeLicenseManagerService != null ? activeLicenseManagerService.getExpiredLicenseNumber() : null;
	}

	@Override
	public Date getExpiredLicenseExpiryDate() {
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		return activeLicenseManagerService != null ? activeLicenseManagerService.getExpiredLicenseExpiryDate() : null;
	}

	@Override
	public void rememberThatExpirePopupIsShown() {
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		if (activeLicenseManagerService != null)
		{
			activeLicenseManagerService.rememberThatExpirePopupIsShown();
		}
	}

	@Override
	public boolean isExpireInNumberOfDaysPopupShown() {
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		return activeLicenseManagerService != null && activeLicenseManagerService.isExpireInNumberOfDaysPopupShown();
	}

	@Override
	public LicenseActivationResult activateLicenseOnline(Customer customer, LicensedModule module)
			throws IOException, InvalidLicenseException {
		// Activation is routed by module rather than by state. A successful result forces a
		// reload, which can switch the active delegate; for example, activating SoapUING makes NG
		// active once its license validates.
		LicenseActivationResult result = getLicenseManagerServiceFor(module).activateLicenseOnline(customer, module);
		if (result != null && result.isActivationSuccessful())
		{
			initLicenseSupport(false, true);
		}
		
		return result;
	}

	@Override
	public String getOfflineDeactivationMessage() {
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		return activeLicenseManagerService != null ? activeLicenseManagerService.getOfflineDeactivationMessage() : "";
	}

	@Override
	public String getOfflineActivationMessage() {
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		return activeLicenseManagerService != null ? activeLicenseManagerService.getOfflineActivationMessage() : "";
	}

	@Override
	public LicenseActivationResult completeOfflineActivation(byte[] selectedFile ) throws IOException, InvalidLicenseException {
		LicenseManagerService activeLicenseManagerService = getActiveLicenseManagerService();
		return activeLicenseManagerService != null ? activeLicenseManagerService.completeOfflineActivation(selectedFile) : null;
	}

	State getState()
	{
		return state;
	}
	
	/**
	 * Any state other than NG_LICENSE_INITIALISED, including null, selects the Pro delegate.
	 */
	private LicenseManagerService getActiveLicenseManagerService()
	{
		if (state == State.NG_LICENSE_INITIALISED)
		{
			return ngLicenseManagerService;
		}
		else
		{
    		return proLicenseManagerService;
		}
	}
	
	private LicenseManagerService getLicenseManagerServiceFor(LicensedModule module)
	{
		// Every module other than SoapUING maps to the Pro delegate.
		if (module == SoapUING)
		{
			return ngLicenseManagerService;
		}
		else
		{
			return proLicenseManagerService;
		}		
	}
	
	/**
	 * Lists the preference operations the service depends on. The methods declared with
	 * BackingStoreException pass storage failures up to the caller.
	 */
	interface LicenseSettings {
		void setLastSuccessfulFloatingLicense(LicensedModule licensedModule);

		String getLastSuccessfulFloatingLicense();

		void setInstallationType(LicensedModule module, LicenseType type) throws BackingStoreException;

		void saveTrialVersion(LicensedModule licensedModule) throws BackingStoreException;

		void saveProVersion(LicensedModule licensedModule) throws BackingStoreException;

		void setShowProReminderOnStartup(LicensedModule licensedModule, boolean showProReminderOnStartup) throws BackingStoreException;
	}

	/**
	 * Values are stored in UserPreferences under each module's enum name.
	 */
	private class DefaultLicenseSettings implements LicenseSettings {
		private UserPreferences userPreferences = new UserPreferences();
		
		@Override
		public void setLastSuccessfulFloatingLicense(LicensedModule licensedModule) {
			userPreferences.setLatestSoapUIFloatingLicense(licensedModule.name());
		}

		@Override
		public String getLastSuccessfulFloatingLicense() {
			return userPreferences.getLatestSoapUIFloatingLicense();
		}

		@Override
		public void setInstallationType(LicensedModule module, LicenseType type) throws BackingStoreException {
			// The type is stored as its ordinal, so reordering the LicenseType constants would
			// change what stored values mean.
			userPreferences.setInstallationType(module.name(), type.ordinal());
		}

		@Override
		public void saveTrialVersion(LicensedModule licensedModule) throws BackingStoreException {
			userPreferences.setTrialVersion(licensedModule.name(), ReadyApiCoreModule.READY_API_VERSION );
		}

		@Override
		public void saveProVersion(LicensedModule licensedModule) throws BackingStoreException {
			userPreferences.setVersionForProLicense(licensedModule.name(), ReadyApiCoreModule.READY_API_VERSION);
		}

		@Override
		public void setShowProReminderOnStartup(LicensedModule licensedModule, boolean showProReminderOnStartup) throws BackingStoreException {
			userPreferences.setShowProReminderOnStartup(licensedModule.name(), showProReminderOnStartup);
		}
	}
}
