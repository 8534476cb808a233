/*
 * Manages the license of a single licensed module: it loads and checks the license through the
 * injected protection license helper, keeps the outcome in a shared LicenseState, and answers
 * validity, expiry and activation questions from it. initLicenseSupport is the central step, and
 * activation, floating checkout and checkin all end by calling it with forced reinitialization.
 * isLicenseValid calls it lazily if no pass has run yet. A reserve license file whose start date
 * has passed is copied in as the active license, either during initialization or when the current
 * license expires at runtime. The protection license, headless installer and analytics provider
 * arrive only through setter injection, so methods using them depend on those setters having run.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.jp.protection.pub.License;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.OfflineActivationDetails;
import com.welvitro.ready.license.api.OfflineDeactivationDetails;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.exception.ExpireDateNotSetException;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.exception.StartDateInFutureException;
import com.welvitro.ready.license.headless.HeadlessLicenseInstaller;
import com.welvitro.ready.license.protection.HeadlessProtectionLauncherAdapter;
import com.welvitro.ready.license.protection.LicenseActivationResult;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicense;
import com.welvitro.ready.license.protection.SoapuiProtectionSupport;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.util.LicenseUtil;

import dev.entities.Customer;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.prefs.BackingStoreException;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("SpellCheckingInspection")
public class LicenseManagerServiceImpl implements LicenseManagerService
{
	private static Logger logger = LoggerFactory.getLogger(LicenseManagerServiceImpl.class);
	/**
	 * Filled with the module's modern name; shown when a reserve license has just replaced the
	 * active one during initialization.
	 */
	private static final String newLicenseMessage = "A new license has been installed for %s.\n\nYou now need to activate the license.";

	private Provider<ReadyApiLicenseAnalytics> analyticsProvider;
	/**
	 * Shared with other holders of the same state; this class reads it, clears it and sets its
	 * expiry and popup flags, but never stores license data into it itself.
	 */
	private final LicenseState licenseState;
	private LicensedModule licensedModule;
	private ProtectionLicense protectionLicense;
	private HeadlessLicenseInstaller headlessLicenseInstaller;
	/**
	 * Becomes true after the first initialization pass whatever its outcome, so later non-forced
	 * calls skip all checks.
	 */
	private boolean initialized;

	/**
	 * Serialises initialization passes so two threads cannot reinstall or recheck the license at
	 * the same time.
	 */
	private final Object lock = new Object();

	private UserPreferences userPreferences = new UserPreferences();

	@Inject
	public LicenseManagerServiceImpl(LicenseState licenseState, LicensedModule licensedModule)
	{
		this.licenseState = licenseState;
		this.licensedModule = licensedModule;
	}

	@Inject
	public void setReadyApiLicenseAnalyticsProvider(Provider<ReadyApiLicenseAnalytics> analyticsProvider)
	{
		this.analyticsProvider = analyticsProvider;
	}

	@Inject
	public void setProtectionLicense(ProtectionLicense protectionLicense)
	{
		this.protectionLicense = protectionLicense;
	}

	@Inject
	public void setHeadlessLicenseInstaller(HeadlessLicenseInstaller headlessLicenseInstaller)
	{
		this.headlessLicenseInstaller = headlessLicenseInstaller;
	}

	@Override
	public void initLicenseSupport(boolean checkOnline, boolean forceReinitialization) throws IOException, InvalidLicenseException
	{
		synchronized(lock) {
			boolean licenseFileExists;
			if(!initialized || forceReinitialization) {
				// The reserve license is installed before the presence and expiry checks, so a
				// started reserve license is the one checked below.
				if(isReserveLicenseStarted()) {
					if(LicenseFileUtil.installReserveLicenseFile(licensedModule)) {
						UISupport.showInfoMessage(String.format(newLicenseMessage, licensedModule.getModernName()));
					}
				}

				// The protection launcher must be initialized before the file presence, expiry and
				// start date checks that rely on it.
				protectionLicense.getSoapuiProtectionSupport().initProtectionLauncher();
				licenseFileExists = isLicensePresent();

				// A full check runs only when a license file exists and is neither expired nor
				// waiting for a future start date.
				if(licenseFileExists && !(protectionLicense.checkLicenseExpired() || protectionLicense.isStartDateInFuture())) {
					protectionLicense.checkLicense(checkOnline);
					// Set before isLicenseValid below, because isLicenseValid re-enters this
					// method when initialized is still false; the monitor is reentrant, so that
					// would repeat the pass rather than deadlock.
					initialized = true;
					if(isLicenseValid()) {
						ReadyApiCoreModule.getEventBus().postAsync(new LicenseUpdatedMessage(licensedModule.name()));
						saveInstallationInfo();
						// The install event is tracked only on forced passes, which are the ones
						// that follow an install, activation or checkin.
						if(forceReinitialization) {
							analyticsProvider.get().trackEvent(ReadyApiActions.INSTALL_LICENSE.getActionName(), getLicenseInfo(), protectionLicense.getSoapuiProtectionSupport().getLicenseActivationTimeString());
						}
					}
				} else if(licenseFileExists) {
					// The file exists but the license is expired or not yet started, so the raw
					// license is read to record why.
					License licenseInfo = protectionLicense.getSoapuiProtectionSupport().readLicense();
					Date expireDate = licenseInfo == null ? null : licenseInfo.getLicenseExpireDate();
					// Expiry is recorded only when the expire date is already past and no reserve
					// license could take over; a license that merely starts in the future records
					// nothing here.
					if(expireDate != null && expireDate.before(new Date()) && !installReserveLicense(protectionLicense.getSoapuiProtectionSupport().getLicenseData())) {
						licenseState.setExpiredLicenseType(LicenseUtil.extractLicenseType(licenseInfo));
						LicenseData licenseData = new LicenseData(licenseInfo);
						licenseData.setLicensedModule(licensedModule);
						analyticsProvider.get().trackEvent(ReadyApiActions.LICENSE_EXPIRED.getActionName(),
								licenseData, protectionLicense.getSoapuiProtectionSupport().getLicenseActivationTimeString());
					}
				}

				// Marked even when no license file exists or the license expired, so later
				// validity checks do not retry the whole pass.
				initialized = true;
			}
		}
	}

	@Override
	public void initLicenseSupport(boolean reReadLicense) throws IOException, InvalidLicenseException
	{
		// One flag drives both the online check and forced reinitialization.
		initLicenseSupport(reReadLicense, reReadLicense);
	}

	@Override
	public boolean hasTrialExpiredRecently()
	{
		return hasExpiredRecently(LicenseType.TRIAL);
	}

	@Override
	public boolean hasProExpiredRecently()
	{
		return hasExpiredRecently(LicenseType.PROFESSIONAL);
	}

	/**
	 * Returns true only when a license file exists, its type equals the requested one, the
	 * protection check says it expired, and it has an expire date. For an expire time T, it stays
	 * true until T + 604,800,000 ms, that is 7 × 24 × 3,600 × 1,000.
	 */
	private boolean hasExpiredRecently(LicenseType licenseType)
	{
		if(!isLicensePresent()) {
			return false;
		}
		License license = protectionLicense.getSoapuiProtectionSupport().readLicense();

		if(license != null && LicenseUtil.extractLicenseType(license) == licenseType) {
			if(protectionLicense.checkLicenseExpired() && license.getLicenseExpireDate() != null) {
				Date currentDate = new Date(System.currentTimeMillis());
				// one week in milliseconds
				Date oneWeekAfterExpireTime = new Date(license.getLicenseExpireDate().getTime() + 604800000L);

				if(currentDate.before(oneWeekAfterExpireTime)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public String getExpiredLicenseNumber()
	{
		if(!isLicensePresent()) {
			// A fixed marker string stands in for the number when no license file exists.
			return "NoLicenseData";
		}

		// Reads the number straight from the installed file, whether or not that license is still
		// valid.
		return protectionLicense.getSoapuiProtectionSupport().readLicense().getLicenseNumber();
	}

	@Override
	public Date getExpiredLicenseExpiryDate()
	{
		if(!isLicensePresent()) {
			return null;
		}

		return protectionLicense.getSoapuiProtectionSupport().readLicense().getLicenseExpireDate();
	}

	@Override
	public boolean isFloatingLicense()
	{
		// Floating status counts only when the license also passes the full validity check.
		return isLicenseValid() && protectionLicense.getSoapuiProtectionSupport().isFloating();
	}

	@Override
	public void checkInFloatingLicense() throws IOException, InvalidLicenseException
	{
		// The floating license is released first, then local state and stored activation info are
		// cleared, then a forced pass rebuilds the state without it.
		protectionLicense.getSoapuiProtectionSupport().unlockFloatingLicense();
		invalidateLicense();
		initLicenseSupport(false, true);
	}

	@Override
	public void deleteExistingLicense()
	{
		// Removes both the active and the reserve license; a failed delete of the reserve file is
		// only logged.
		protectionLicense.getSoapuiProtectionSupport().deleteExistingLicense();
		File reserveLicenseFile = new File(licensedModule.getReserveLicenseFilePath());
		if(reserveLicenseFile.exists() && !reserveLicenseFile.delete()) {
			logger.warn("Not able to delete reserve license file {}", reserveLicenseFile);
		}
	}

	@Override
	public String getFloatingLicenseServerAddress()
	{
		return protectionLicense.getSoapuiProtectionSupport().getFloatingLicenseServerAddress();
	}

	@Override
	public boolean reserveLicenseExists()
	{
		return new File(licensedModule.getReserveLicenseFilePath()).exists();
	}

	@Override
	public boolean isLicenseInitialized()
	{
		return initialized;
	}

	@Override
	public void beforeInstallation(LicensedModule licensedModule)
	{
	}

	@Override
	public boolean supports(LicensedModule obj)
	{
		// Identity comparison: each instance serves exactly the module it was constructed with.
		return licensedModule == obj;
	}

	@Override
	public void promptForLicenseInHeadlessMode() throws IOException, InvalidLicenseException
	{
		headlessLicenseInstaller.installLicense(this, licensedModule);
	}

	@Override
	public void installLicenseInHeadlessMode(String licenseFilePath) throws IOException, InvalidLicenseException
	{
		headlessLicenseInstaller.installLicenseFile(this, licensedModule, licenseFilePath);
	}

	@Override
	public boolean isLicensePresent()
	{
		return protectionLicense.getSoapuiProtectionSupport().isLicenseFilePresent();
	}

	@Override
	public String getLicenseFilePath()
	{
		return protectionLicense.getSoapuiProtectionSupport().getLicenseFilePath();
	}

	@Override
	public int deactivateLicense(boolean isHeadlessMode)
	{
		return protectionLicense.getSoapuiProtectionSupport().deactivateLicense(isHeadlessMode);
	}

	@Override
	public void invalidateLicense()
	{
		// Clears the in-memory state and also the activation info persisted in user preferences
		// under the module name.
		licenseState.invalidateLicense();
		userPreferences.clearLicenseActivationInfo(getLicensedModule().name());
	}

	@Override
	public void saveVersionAndInstallationType()
	{
		// Does nothing until the license state has been marked checked.
		if(!licenseState.isChecked()) {
			return;
		}

		try {
			// A failure to store the reminder flag is only logged; installation info is still
			// saved afterwards.
			userPreferences.setShowProReminderOnStartup(licensedModule.name(), true);
		} catch(BackingStoreException e) {
			logger.warn("Failed to save ShowProReminderOnStartup", e);
		}

		saveInstallationInfo();
	}

	@Override
	public boolean isLicenseValid()
	{
		// Lazy initialization; a failure is logged and the checks below then decide the result
		// from whatever state exists.
		if(!initialized) {
			try {
				initLicenseSupport(false, false);
			} catch(Exception e) {
				logger.error("Failed to initialize license.", e);
			}
		}

		if(!isLicensePresent()) {
			return false;
		}

		// Expiry is logged on every call, so frequent callers produce repeated log lines.
		if(licenseState.getLicenseData() != null && licenseState.getLicenseData().isExpired()) {
			logger.error("License expired for module " + licensedModule.name());
		}

		// Valid means state data exists, that data is not expired, and the protection helper
		// reports VALID; any one failing gives false.
		if(licenseState.getLicenseData() == null || licenseState.getLicenseData().isExpired() ||
				!LicenseValidationStatus.VALID.equals(protectionLicense.getLicenseValidationStatus())) {
			return false;
		}

		return true;
	}

	@Override
	@Nullable
	public LicenseInfo getLicenseInfo()
	{
		// The state's data is cast to LicenseData so the module can be attached; LicenseState only
		// ever builds its data as LicenseData, so the cast holds.
		LicenseInfo licenseData = licenseState.getLicenseData();

		if(licenseData == null) {
			return null;
		}

		((LicenseData) licenseData).setLicensedModule(licensedModule);
		return licenseData;
	}

	@Override
	public int getNumberOfAllowedRunningVirts()
	{
		LicenseInfo licenseInfo = getLicenseInfo();
		// Zero virts are allowed when there is no license data.
		return licenseInfo == null ? 0 : licenseInfo.getNumberOfAllowedRunningVirts();
	}

	/**
	 * Package-private variant that installs licenses for several modules through the given service
	 * rather than this one.
	 */
	void installLicenseInHeadlessMode(LicenseManagerService licenseManagerService, LicensedModule... licensedModules)
			throws IOException, InvalidLicenseException
	{
		headlessLicenseInstaller.installLicense(licenseManagerService, licensedModules);
	}

	@Override
	public void runtimeExpiration()
	{
		// Called repeatedly by the reminder timer; returns early unless the stored license data
		// exists and is expired.
		LicenseInfo licenseData = licenseState.getLicenseData();
		if(licenseData == null || !licenseData.isExpired()) {
			return;
		}

		// A reserve license that installs and validates replaces the expired one, so nothing is
		// reported.
		if(installReserveLicense(licenseData)) {
			return;
		}

		// The popup flag limits the report to once; licenseData was captured before the state is
		// cleared, so it still holds the old license.
		if(licenseData.isExpired() && !licenseState.isExpiredLicensePopupShown()) {
			licenseState.invalidateLicense();
			licenseState.setExpiredLicensePopupShown(true);
			// The type comes from the captured data because invalidateLicense has just cleared the
			// state's data.
			licenseState.setExpiredLicenseType(licenseData.getType());

			analyticsProvider.get().trackEvent(ReadyApiActions.LICENSE_EXPIRED.getActionName(),
					licenseData, protectionLicense.getSoapuiProtectionSupport().getLicenseActivationTimeString());

			// Posted synchronously, unlike the asynchronous update message posted during
			// initialization.
			ReadyApiCoreModule.getEventBus().post(new LicenseLostMessage(licensedModule.name(), LicenseLostMessage.Reason.LICENSE_EXPIRED));
		}
	}

	/**
	 * Only an expired license may be replaced; true means the reserve license was copied in and
	 * the protection helper then reported VALID.
	 */
	private boolean installReserveLicense(LicenseInfo licenseData)
	{
		if(licenseData == null || !licenseData.isExpired()) {
			logger.warn("Bad attempt to install reserve license for {}", licenseData);
			return false;
		}

		if(isReserveLicenseStarted()) {
			if(LicenseFileUtil.installReserveLicenseFile(licensedModule)) {
				UISupport.showInfoMessage("The old license for " + licensedModule.getModernName() + " has expired.\n\n" +
						"You now need to activate the new license.");
				try {
					protectionLicense.getSoapuiProtectionSupport().initProtectionLauncher();
					// Rechecks without the online check, since false is passed as the checkOnline
					// flag.
					protectionLicense.checkLicense(false);
					if(protectionLicense.getLicenseValidationStatus() == LicenseValidationStatus.VALID) {
						return true;
					}
				} catch(Exception e) {
					// Any failure while validating shows an error and gives false, so callers
					// treat the old license as expired.
					logger.warn("Reserve license couldn't be validated!", e);
					UISupport.showErrorMessage("The licenses couldn't be activated! Please contact support.");
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * True only when a reserve file exists, is readable, and its start date lies strictly before
	 * now.
	 */
	private boolean isReserveLicenseStarted()
	{
		Date currentDate = new Date();
		Date startDate = getReservedLicenseStartDate();
		if(startDate != null && startDate.before(currentDate)) {
			return true;
		}

		return false;
	}

	@Override
	public Date getReservedLicenseStartDate()
	{
		// Gives null both when no reserve file exists and when it cannot be read as a license.
		if(!reserveLicenseExists()) {
			return null;
		}

		try {
			File reserveLicenseFile = new File(licensedModule.getReserveLicenseFilePath());
			LicenseInfo reserveLicenseData = LicenseFileUtil.readLicense(reserveLicenseFile, reserveLicenseFile.getName());
			return reserveLicenseData.getLicenseStartDate();
		} catch(InvalidLicenseException e) {
			logger.warn("Couldn't read reserve license!", e);
			return null;
		}
	}

	@Override
	public boolean installFloatingLicense() throws IOException, ExpireDateNotSetException, InvalidLicenseException
	{
		// Any existing local license is deleted before checkout, so the checked-out floating
		// license is the only one read afterwards.
		protectionLicense.getSoapuiProtectionSupport().deleteExistingLicense();
		protectionLicense.getSoapuiProtectionSupport().checkoutFloatingLicense();
		// Throws if the checked-out license starts in the future, before any state is rebuilt.
		checkLicenseStartDate();
		// This overload rebuilds without an online check; the one taking a server address checks
		// online.
		initLicenseSupport(false, true);
		// Success is read from the state's checked flag after the forced pass.
		return licenseState.isChecked();
	}

	@Override
	public boolean installFloatingLicense(String licenseServerAddress) throws IOException, InvalidLicenseException
	{
		protectionLicense.getSoapuiProtectionSupport().deleteExistingLicense();
		protectionLicense.getSoapuiProtectionSupport().checkoutFloatingLicense(licenseServerAddress);
		checkLicenseStartDate();
		initLicenseSupport(true, true);
		return licenseState.isChecked();
	}

	/**
	 * A missing license file or a license without a start date passes; only a start date after now
	 * throws StartDateInFutureException.
	 */
	private void checkLicenseStartDate() throws InvalidLicenseException
	{
		File licenseFilePath = new File(licensedModule.getLicenseFilePath());
		if(!licenseFilePath.exists()) {
			return;
		}

		LicenseInfo licenseData = LicenseFileUtil.readLicense(licenseFilePath, licensedModule.getLicenseFileName());
		if(licenseData != null && licenseData.getLicenseStartDate() != null) {
			Date licenseStartDate = licenseData.getLicenseStartDate();

			if(licenseStartDate.after(new Date())) {
				throw new StartDateInFutureException(licenseStartDate);
			}
		}
	}

	@Override
	public LicensedModule getLicensedModule()
	{
		return licensedModule;
	}

	public LicenseState getLicenseState()
	{
		return licenseState;
	}

	@Override
	public void rememberThatExpirePopupIsShown()
	{
		// The null guards here and in the next method treat a missing state as popup not shown.
		if(licenseState != null) {
			licenseState.setExpireInNumberOfDaysPopupShown(true);
		}
	}

	@Override
	public boolean isExpireInNumberOfDaysPopupShown()
	{
		// Equivalent to the state existing and its flag being set.
		return !(licenseState == null || !licenseState.isExpireInNumberOfDaysPopupShown());
	}

	@Override
	public LicenseActivationResult activateLicenseOnline(Customer customer, LicensedModule licensedModule) throws IOException, InvalidLicenseException
	{
		// On success the license is rebuilt at once; the single-argument overload below returns
		// the result without rebuilding.
		final LicenseActivationResult result = protectionLicense.getSoapuiProtectionSupport().activateOnline(customer);

		if(result.isActivationSuccessful()) {
			initLicenseSupport(false, true);
		}

		return result;
	}

	@Override
	public LicenseActivationResult activateLicenseOnline(Customer customer)
	{
		return protectionLicense.getSoapuiProtectionSupport().activateOnline(customer);
	}

	@Override
	public OfflineActivationDetails initiateOfflineActivation() throws IOException
	{
		SoapuiProtectionSupport protectionSupport = protectionLicense.getSoapuiProtectionSupport();
		// Pairs the license id held by the protection helper with its offline activation key.
		return new OfflineActivationDetails(protectionSupport.getLicenseData().getLicenseId(),
				protectionSupport.getOfflineActivationKey());
	}

	@Override
	public OfflineDeactivationDetails deactivateOffline()
	{
		// Throws IllegalStateException without a valid license, which also guarantees
		// getLicenseInfo is non-null below.
		if(!isLicenseValid()) {
			throw new IllegalStateException("Cannot get offline deactivation information - no valid license found");
		}
		return new OfflineDeactivationDetails(getLicenseInfo().getLicenseId(),
				protectionLicense.getSoapuiProtectionSupport().getOfflineActivationKey(),
				protectionLicense.getSoapuiProtectionSupport().getOfflineDeactivationKey());
	}

	@Override
	public SoapuiProtectionSupport getProtectionHelper()
	{
		return protectionLicense.getSoapuiProtectionSupport();
	}

	@Override
	public boolean deactivateLicenseOnline()
	{
		return protectionLicense.getSoapuiProtectionSupport().deactivateOnline();
	}

	@Override
	public int deactivateLicense() throws InvalidLicenseException
	{
		// Passes no parent component to the deactivation call.
		return protectionLicense.getSoapuiProtectionSupport().deactivateLicense((Component) null);
	}

	@Override
	public String getOfflineDeactivationMessage()
	{
		HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro licenseHost = protectionLicense.getSoapuiProtectionSupport().getProtectionLauncher().getLicenseHost();

		StringBuilder message = new StringBuilder();
		message.append("Product: ").append(licensedModule.getModernName()).append("\n");
		message.append("Activation Key: ").append(licenseHost.getActivationKey()).append("\n");
		// The deactivation key is obtained by calling the host's deactivateLicense while the text
		// is built, so that call is made each time this message is requested.
		message.append("Deactivation Key: ").append(licenseHost.deactivateLicense()).append("\n");
		message.append("License Number: ").append(licenseHost.getLicense().getLicenseNumber());

		return message.toString();
	}

	@Override
	public String getOfflineActivationMessage()
	{
		// The launcher is reinitialized first so the host reflects the current license file before
		// its number and key are read.
		protectionLicense.getSoapuiProtectionSupport().reInitializeProtectionLauncher();
		HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro protectionLauncher = protectionLicense.getSoapuiProtectionSupport().getProtectionLauncher().getLicenseHost();

		StringBuilder message = new StringBuilder();
		message.append("License Number: ").append(protectionLauncher.getLicense().getLicenseNumber()).append("\n");
		message.append("Activation Key: ").append(protectionLauncher.getActivationKey());

		return message.toString();
	}

	@Override
	public LicenseActivationResult completeOfflineActivation(byte[] activationKey) throws IOException, InvalidLicenseException
	{
		boolean activationIsSuccessful = protectionLicense.getSoapuiProtectionSupport().completeOfflineActivation(activationKey);
		String activationStatus = activationIsSuccessful ? "Activated" : "Not activated";

		// A successful offline activation triggers a forced pass so the state matches the newly
		// activated license.
		if(activationIsSuccessful) {
			initLicenseSupport(false, true);
		}

		return new LicenseActivationResult(activationStatus, activationIsSuccessful);
	}

	ProtectionLicense getProtectionLicense()
	{
		return protectionLicense;
	}

	/**
	 * Records the product version as a trial or professional version, plus the installation type,
	 * in user preferences under the module name.
	 */
	private void saveInstallationInfo()
	{
		try {
			LicenseInfo licenseData = getLicenseInfo();
			// getLicenseInfo runs before isLicenseValid, which may itself trigger initialization.
			if(!isLicenseValid() || licenseData == null) {
				return;
			}

			if(licenseData.isTrial()) {
				userPreferences.setTrialVersion(licensedModule.name(), ReadyApiCoreModule.READY_API_VERSION);
			} else {
				userPreferences.setVersionForProLicense(licensedModule.name(), ReadyApiCoreModule.READY_API_VERSION);
			}

			// The type is stored by ordinal, so PERSONAL is saved as 2; reordering LicenseType
			// changes how stored values read back.
			userPreferences.setInstallationType(licensedModule.name(), licenseData.getType().ordinal());
		} catch(BackingStoreException e) {
			logger.warn("Failed to save trial version.", e);
		}
	}
}
