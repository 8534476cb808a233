/*
 * Shows license reminders at startup, first one dialog for trial licenses, then one for
 * professional licenses that are nearing or just past expiry, and afterwards polls every module's
 * runtime expiration on a timer. Both collection passes skip one fixed module, modules with a
 * reserve license, and modules whose expire-in-days popup is already flagged. Each module that is
 * added gets flagged, so after the trial pass the professional pass skips it. The manager services
 * come from an injected factory.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.google.inject.Inject;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.ProLicenseReminderDialog;
import com.welvitro.ready.license.ui.TrialLicenseReminderDialog;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseReminder
{
	private static final Logger logger = LoggerFactory.getLogger(LicenseReminder.class);

	@SuppressWarnings("FieldCanBeLocal")
	private static final int checkIntervalMillis = 5000;
	private static final int expirationWarningDays = 5;

	@Inject
	private LicenseManagerServiceFactory licenseManagerServiceFactory;

	private UserPreferences userPreferences = new UserPreferences();

	public void start()
	{
		// Each reminder is guarded separately, so a failing trial reminder still lets the
		// professional reminder and the timer start.
		try {
			showTrialReminders();
		} catch(Exception e) {
			logger.error("Error while processing Trial reminder", e);
		}
		try {
			showProReminders();
		} catch(Exception e) {
			logger.error("Error while processing Commercial license reminder", e);
		}

		Timer timer = new Timer();
		// Checks run on the timer's own thread, not the UI thread.
		timer.schedule(new CheckingExpireDateTask(), checkIntervalMillis, checkIntervalMillis);
	}

	/**
	 * Runs expiry handling for every module on each tick; an exception thrown from run ends the
	 * java.util.Timer, stopping all later checks.
	 */
	class CheckingExpireDateTask extends TimerTask
	{
		@Override
		public void run()
		{
			for(LicensedModule licensedModule : LicensedModule.getReadyApiLicensedModules()) {
				LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule);
				licenseManagerService.runtimeExpiration();
			}

		}
	}

	private void showTrialReminders()
	{
		List<LicenseExpirationStruct> expiringTrialsList = collectExpiringLicenses(false);
		if(!expiringTrialsList.isEmpty()) {
			TrialLicenseReminderDialog dialog = new TrialLicenseReminderDialog(expiringTrialsList);
			showDialog(dialog);
			trackReminderShown(expiringTrialsList, ReadyApiActions.SHOW_TRIAL_REMINDER);
		}
	}

	private void showProReminders()
	{
		List<LicenseExpirationStruct> expiringProsList = collectExpiringLicenses(true);
		if(!expiringProsList.isEmpty()) {
			ProLicenseReminderDialog dialog = new ProLicenseReminderDialog(expiringProsList);
			showDialog(dialog);
			trackReminderShown(expiringProsList, ReadyApiActions.SHOW_PRO_REMINDER);
		}
	}

	private void showDialog(final JDialog dialog)
	{
		// Shows the dialog on the event dispatch thread, waiting for it when called from another
		// thread.
		UISupport.invokeAndWaitIfNotInEDT(new Runnable() {
			@Override
			public void run()
			{
				UISupport.showDialog(dialog);
			}
		});
	}

	private void trackReminderShown(List<LicenseExpirationStruct> expiringProsList, ReadyApiActions showProReminder)
	{
		for(LicenseExpirationStruct licenseExpirationStruct : expiringProsList) {
			LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licenseExpirationStruct.getLicensedModule());

			// A valid license reports its id; otherwise the expired license number is sent, which
			// is a fixed marker when no file exists.
			if(licenseManagerService.isLicenseValid()) {
				String licenseId = licenseManagerService.getLicenseInfo().getLicenseId();
				Analytics.trackAction(showProReminder, new String[] {"licenseId", licenseId});
			} else {
				Analytics.trackAction(showProReminder, new String[] {"licenseId", licenseManagerService.getExpiredLicenseNumber()});
			}
		}
	}

	/**
	 * The flag selects the pass: true collects commercial reminders, false collects trial ones.
	 */
	private List<LicenseExpirationStruct> collectExpiringLicenses(boolean expiringCommercialOnly)
	{

		List<LicenseExpirationStruct> expiringTrialsList = new LinkedList<>();

		for(LicensedModule licensedModule : LicensedModule.getReadyApiLicensedModules()) {
			if(licensedModule == LicensedModule.SoapUIPro) {
				continue;
			}
			LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule);
			if(licenseManagerService.reserveLicenseExists() || isExpiryPopupShown(licenseManagerService) || !shouldRemind(licenseManagerService, licensedModule, expiringCommercialOnly)) {
				continue;
			}

			// -1 stays as the day count when a trial or professional license expired within the
			// last week; otherwise the remaining days are computed.
			long daysUntilExpiration = -1;

			if(!licenseManagerService.hasTrialExpiredRecently() && !licenseManagerService.hasProExpiredRecently()) {
				daysUntilExpiration = LicenseUtil.getDaysUntilExpiration(licenseManagerService.getLicenseInfo());
			}

			// An empty id is used when the module has no license data.
			String licenseId = licenseManagerService.getLicenseInfo() == null ? "" : licenseManagerService.getLicenseInfo().getLicenseId();
			expiringTrialsList.add(new LicenseExpirationStruct(licensedModule, daysUntilExpiration, expiringCommercialOnly, licenseId));

			// Flagged after adding, so this module is not collected again while its state keeps
			// the flag.
			markExpiryPopupShown(licenseManagerService);
		}

		return expiringTrialsList;
	}

	private boolean shouldRemind(LicenseManagerService licenseManagerService, LicensedModule licensedModule, boolean
			expiringCommercialOnly)
	{
		// The commercial reminder needs a professional license expiring within 30 days or expired
		// within a week, and also the user preference to show it; the trial reminder needs a valid
		// trial or one expired within a week.
		boolean showCommercialLicenseReminder = expiringCommercialOnly && (isExpiringProLicense(licenseManagerService)
				|| licenseManagerService.hasProExpiredRecently()) && userPreferences.getShowProReminderOnStartup(licensedModule.name());
		boolean showTrialLicenseReminder = !expiringCommercialOnly && (isTrialLicense(licenseManagerService) || licenseManagerService.hasTrialExpiredRecently());

		return showCommercialLicenseReminder || showTrialLicenseReminder;
	}

	private boolean isTrialLicense(LicenseManagerService licenseManagerService)
	{
		return licenseManagerService.isLicenseValid() && licenseManagerService.getLicenseInfo().isTrial();
	}

	@SuppressWarnings("WeakerAccess")
	public static boolean isExpiringProLicense(LicenseManagerService licenseManagerService)
	{
		// 30 days in milliseconds
		Date nowPlusOneMonth = new Date(System.currentTimeMillis() + 2592000000L);
		// A valid professional license expiring in 29 days counts; one expiring in 31 days does
		// not yet.
		return licenseManagerService.isLicenseValid() && licenseManagerService.getLicenseInfo().isProfessionalLicense() &&
				licenseManagerService.getLicenseInfo().getExpirationDate().before(nowPlusOneMonth);
	}

	private boolean isExpiryPopupShown(LicenseManagerService licenseManagerService)
	{
		return !(licenseManagerService == null || !licenseManagerService.isExpireInNumberOfDaysPopupShown());
	}

	private void markExpiryPopupShown(LicenseManagerService licenseManagerService)
	{
		if(licenseManagerService != null) {
			licenseManagerService.rememberThatExpirePopupIsShown();
		}
	}

}
