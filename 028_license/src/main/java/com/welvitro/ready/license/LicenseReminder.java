/*
 * Shows expiry reminders for the ReadyAPI licensed modules when started and then keeps checking
 * expiration in the background. start runs a trial pass and then a commercial pass; each pass
 * picks modules whose managers have no reserve license and no expire popup already shown, builds
 * reminder entries, marks each picked manager as shown, displays one dialog and sends an analytics
 * event per entry. Because marking happens in the trial pass first, a module reminded there is
 * skipped by the commercial pass. Afterwards a timer asks every module's manager to run its
 * runtime expiration check every five seconds. The dialog on screen is kept in a static field so
 * closeCurrent can hide it from elsewhere.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.onboarding.OnBoarding;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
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

public class LicenseReminder {
    /**
     * Static and shared by all reminders; non-null only while showDialog is waiting for the
     * dialog, and read by closeCurrent on the event thread.
     */
    private static JDialog currentDialog;

    /**
     * Used as both the first delay and the repeat period of the expiration timer, in milliseconds.
     */
    private static final int CHECK_PERIOD_MS = 5000;
    private static final int LIMIT = 5;
    private static final Logger LOG = LoggerFactory.getLogger(LicenseReminder.class);
    private UserPreferences userPreferences = new UserPreferences();
    /**
     * Captured when the reminder is built; a later setInstance on the factory does not change the
     * service this object uses.
     */
    private LicenseService licenseService = LicenseManagerServiceFactory.getInstance();

    /**
     * Each pass is caught on its own, so a failing trial pass still lets the commercial pass and
     * the timer run.
     */
    public void start() {
        try {
            showTrialReminder();
        } catch (Exception e) {
            LOG.error("Error while processing Trial reminder", e);
        }

        try {
            showProReminder();
        } catch (Exception e) {
            LOG.error("Error while processing Commercial license reminder", e);
        }

        // The default Timer constructor starts a non-daemon thread, and the timer is not kept, so
        // the task repeats for the life of the process.
        Timer timer = new Timer();
        TimerTask timerTask = new CheckingExpireDateTask();
        timer.schedule(timerTask, CHECK_PERIOD_MS, CHECK_PERIOD_MS);
    }

    class CheckingExpireDateTask extends TimerTask {
        private void runtimeExpiration() {
            // Runs for every ReadyAPI module on each tick, not only for those reminded at startup.
            for (LicensedModule licensedModule : LicensedModule.getReadyApiLicensedModules()) {
                LicenseManagerService licenseManager = licenseService.getLicenseManager(licensedModule);
                licenseManager.runtimeExpiration(true, LicenseLostMessage.Reason.UNKNOWN);
            }
        }

        @Override
        public void run() {
            runtimeExpiration();
        }
    }

    private void showTrialReminder() {
        List<LicenseExpirationStruct> licensesToRemind = findLicensesToRemind(false);
        if (!licensesToRemind.isEmpty()) {
            TrialLicenseReminderDialog dialog = new TrialLicenseReminderDialog(licensesToRemind);
            showDialog(dialog);
            trackReminderActions(licensesToRemind, ReadyApiActions.SHOW_TRIAL_REMINDER);
        }
    }

    private void showProReminder() {
        List<LicenseExpirationStruct> licensesToRemind = findLicensesToRemind(true);
        if (!licensesToRemind.isEmpty()) {
            ProLicenseReminderDialog dialog = new ProLicenseReminderDialog(licensesToRemind);
            showDialog(dialog);
            trackReminderActions(licensesToRemind, ReadyApiActions.SHOW_PRO_REMINDER);
        }
    }

    private void showDialog(final JDialog dialog) {
        currentDialog = dialog;
        // Runs on the event thread and waits for it; in tutorial mode no dialog appears, yet the
        // caller still tracks analytics and the managers were already marked as shown.
        UISupport.invokeAndWaitIfNotInEDT( new Runnable() {
            public void run() {
                if (!OnBoarding.isTutorialMode()) {
                    UISupport.showDialog(dialog);
                }
            }
        });
        currentDialog = null;
    }


    /**
     * Valid licenses report their current license id; invalid ones report the manager's expired
     * license number instead.
     */
    private void trackReminderActions(List<LicenseExpirationStruct> licensestoRemind, ReadyApiActions action) {
        for (LicenseExpirationStruct licenseInfo : licensestoRemind) {
            LicenseManagerService licenseManager = licenseService.getLicenseManager(licenseInfo.getLicensedModule());
            if (licenseManager.isLicenseValid()) {
                String licenseId = licenseManager.getLicenseInfo().getLicenseId();
                Analytics.trackAction(action, new String[]{"licenseId", licenseId});
            } else {
                Analytics.trackAction(action, new String[]{"licenseId", licenseManager.getExpiredLicenseNumber()});
            }
        }
    }

    /**
     * Skip checks run in this order: reserve license, popup already shown, then the trial or
     * commercial rule; every module that qualifies is marked so no later pass repeats it.
     */
    private List<LicenseExpirationStruct> findLicensesToRemind(boolean isCommercial) {
        List<LicenseExpirationStruct> licensesToRemind = new LinkedList<>();
        for (LicensedModule licensedModule : LicensedModule.getReadyApiLicensedModules()) {
            LicenseManagerService licenseManager = licenseService.getLicenseManager(licensedModule);
            if (licenseManager.reserveLicenseExists()) {
                continue;
            }

            boolean wasExpirePopupShown = wasExpirePopupShown(licenseManager);
            if (wasExpirePopupShown) {
                continue;
            }

            boolean shouldRemind = shouldRemind(licenseManager, licensedModule, isCommercial);
            if (shouldRemind) {
                ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
                // Recently expired trial or pro licenses get -1; otherwise the value comes from
                // the days-until-expiration count of the license info.
                long daysLeft = licenseManager.hasTrialExpiredRecently() || licenseManager.hasProExpiredRecently()
                        ? -1 : LicenseUtil.getDaysUntilExpiration(licenseManager.getLicenseInfo());

                // With no license info the entry carries empty strings rather than null.
                String licenseNumber = licenseInfo == null ? "" : licenseInfo.getLicenseId();
                String email = licenseInfo == null ? "" : licenseInfo.getEmail();
                LicenseExpirationStruct remindInfo = new LicenseExpirationStruct(licensedModule, daysLeft, isCommercial, licenseNumber, email);
                licensesToRemind.add(remindInfo);

                markExpirePopupShown(licenseManager);

                // Once the bundle qualifies, modules after it in the list are not examined;
                // entries added before it are kept.
                if (licensedModule.equals(LicensedModule.ReadyAPIBundle)) {
                    return licensesToRemind;
                }
            }
        }
        return licensesToRemind;
    }

    /**
     * Commercial pass needs an expiring or recently expired pro license plus the user's per-module
     * startup preference, looked up by enum name; trial pass needs a valid trial or a recently
     * expired one, with no preference check.
     */
    private boolean shouldRemind(LicenseManagerService licenseManager, LicensedModule licensedModule, boolean commercialLicenseReminder) {
        if (commercialLicenseReminder) {
            boolean shouldRemindPro = isExpiringProLicense(licenseManager) || licenseManager.hasProExpiredRecently();
            boolean showProReminderOnStartup = userPreferences.getShowProReminderOnStartup(licensedModule.name());
            if (shouldRemindPro && showProReminderOnStartup) {
                return true;
            }
        } else {
            boolean isTrialLicense = isTrialLicense(licenseManager);
            boolean shouldRemindTrial = isTrialLicense || licenseManager.hasTrialExpiredRecently();
            if (shouldRemindTrial) {
                return true;
            }
        }
        return false;
    }

    private boolean isTrialLicense(LicenseManagerService licenseManager) {
        // License info is read only after validity is confirmed, so an invalid license never has
        // its info dereferenced here.
        boolean validTrial = licenseManager.isLicenseValid() && licenseManager.getLicenseInfo().isTrial();
        return validTrial;
    }


    /**
     * 30 days is 30 × 24 × 3600 × 1000 = 2592000000 ms; the license must be valid, professional
     * and expire before now plus that span, so an already invalid license gives false.
     */
    public static boolean isExpiringProLicense(LicenseManagerService licenseManager) {
        // 30 days from now
        Date oneMonth = new Date(System.currentTimeMillis() + 2592000000L);
        boolean expiringProLicense = licenseManager.isLicenseValid() &&
                licenseManager.getLicenseInfo().isProfessional() &&
                licenseManager.getLicenseInfo().getExpirationDate().before(oneMonth);
        return expiringProLicense;
    }

    private boolean wasExpirePopupShown(LicenseManagerService licenseManager) {
        // A null manager counts as not shown.
        if (licenseManager != null && licenseManager.isExpireInNumberOfDaysPopupShown()) {
            return true;
        }

        return false;
    }

    private void markExpirePopupShown(LicenseManagerService licenseManager) {
        if (licenseManager != null) {
            licenseManager.rememberThatExpirePopupIsShown();
        }
    }

    /**
     * Posted to the event thread; if the dialog was closed before this runs, the field is already
     * null and nothing happens, and hide() closes the window like setVisible(false).
     */
    public static void closeCurrent() {
        UISupport.invokeLater( () -> {
            if (currentDialog == null) {
                return;
            }

            currentDialog.hide();
            currentDialog = null;
        });
    }
}
