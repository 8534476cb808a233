/*
 * Decides at startup whether to show a license reminder and shows it. accept gathers the license
 * managers whose pro or trial license expires or recently expired, builds the matching pro or
 * trial dialog and keeps it in a static field. showDialog must come after accept: it displays that
 * dialog on the event dispatch thread unless tutorial mode is on, then clears it. closeCurrent
 * hides and drops a pending dialog from any thread.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.onboarding.OnBoarding;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.license.CommandLineLicenseFacade;
import com.welvitro.ready.license.LicenseExpirationStruct;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;

public class LicenseReminderDialogConsumer implements Consumer<Boolean> {
    private final UserPreferences userPreferences = new UserPreferences();
    /**
     * Static, so closeCurrent can reach a dialog built by any instance; only one pending dialog is
     * held, and a later accept replaces it.
     */
    private static JDialog reminderDialog;
    /**
     * Null until accept runs.
     */
    private List<LicenseExpirationStruct> licensesToDaysLeft;


    @Override
    public void accept(Boolean isPro) {
        licensesToDaysLeft = getLicensesToDaysLeftList(isPro);
        // When nothing qualifies, no dialog is built and the static field keeps whatever it held
        // before.
        if (!licensesToDaysLeft.isEmpty()) {
            reminderDialog = isPro
                    ? new ProLicenseReminderDialog(licensesToDaysLeft)
                    : new TrialLicenseReminderDialog(licensesToDaysLeft);
        }
    }

    public void showDialog() {
        UISupport.invokeAndWaitIfNotInEDT(() -> {
            if (!OnBoarding.isTutorialMode() && reminderDialog != null) {
                UISupport.showDialog(reminderDialog);
            }
        });
        // Cleared after the show attempt, so a second call shows nothing; in tutorial mode the
        // pending dialog is simply dropped.
        reminderDialog = null;
    }

    public List<LicenseExpirationStruct> getLicensesToDaysLeft() {
        return licensesToDaysLeft;
    }

    /**
     * Records one analytics action per listed module whose license manager reports a valid
     * license, tagged with that license's id; invalid ones are skipped.
     */
    protected void trackReminderIsShownForLicenses(List<LicenseExpirationStruct> expiringLicenses, ReadyApiActions action) {
        for (LicenseExpirationStruct licenseExpirationStruct : expiringLicenses) {
            LicenseManagerService licenseManagerService = CommandLineLicenseFacade.getLicenseManager(licenseExpirationStruct.getLicensedModule());
            if (licenseManagerService.isLicenseValid()) {
                Analytics.trackAction(action, "licenseId", licenseManagerService.getLicenseInfo().getLicenseId());
            }
        }
    }

    /**
     * Walks the managers in their given order and stops right after adding the ReadyAPIBundle
     * entry. Example: qualifying managers X, Bundle, Y yield [X, Bundle], and Y is never checked.
     */
    private List<LicenseExpirationStruct> getLicensesToDaysLeftList(boolean isPro) {
        List<LicenseExpirationStruct> licensesToDaysLeft = new LinkedList<>();
        List<LicenseManagerService> licenseManagerServices = getAvailableLicenseManagers();
        for (LicenseManagerService licenseManagerService : licenseManagerServices) {
            LicensedModule licensedModule = licenseManagerService.getLicensedModule();
            if (!shouldShowLicenseExpireMessage(licenseManagerService, licensedModule, isPro)) {
                continue;
            }
            licensesToDaysLeft.add(getLicenseExpirationInfo(isPro, licenseManagerService));
            if (licensedModule.equals(LicensedModule.ReadyAPIBundle)) {
                break;
            }
        }
        return licensesToDaysLeft;
    }

    private boolean shouldShowLicenseExpireMessage(LicenseManagerService licenseManagerService, LicensedModule licensedModule, boolean isPro) {
        if (isPro) {
            // Because && binds tighter than ||, a pro reminder is skipped when the license neither
            // expires nor recently expired, or when the user switched off the reminder for this
            // module. The trial branch ignores that preference.
            if (!LicenseUtil.proLicenseExpires(licenseManagerService) && !licenseManagerService.hasProExpiredRecently() || !userPreferences.getShowProReminderOnStartup(licensedModule.name())) {
                return false;
            }
        } else {
            if (!LicenseUtil.trialLicenseExists(licenseManagerService) && !licenseManagerService.hasTrialExpiredRecently()) {
                return false;
            }
        }
        return true;
    }

    private List<LicenseManagerService> getAvailableLicenseManagers() {
        return CommandLineLicenseFacade.getLicenseFacade().getLicenseStateManager().getLicenseManagers();
    }

    private LicenseExpirationStruct getLicenseExpirationInfo(boolean isPro, LicenseManagerService licenseManagerService) {
        ModuleLicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
        // Missing license info gives an empty id and email rather than null.
        String licenseNumber = licenseInfo == null ? "" : licenseInfo.getLicenseId();
        String email = licenseInfo == null ? "" : licenseInfo.getEmail();
        // A recently expired trial or pro license gets -1, which makes the dialog use the expired
        // wording; otherwise the days come from the license info.
        long daysLeft = !licenseManagerService.hasTrialExpiredRecently()
                && !licenseManagerService.hasProExpiredRecently()
                ? LicenseUtil.getDaysUntilExpiration(licenseManagerService.getLicenseInfo())
                : -1L;

        return new LicenseExpirationStruct(licenseManagerService.getLicensedModule(), daysLeft, isPro, licenseNumber, email);
    }

    /**
     * Queued on the event thread; a no-op when no dialog is pending, and a dialog that was built
     * but never shown is discarded too.
     */
    public static void closeCurrent() {
        UISupport.invokeLater(() -> {
            if (reminderDialog == null) return;
            reminderDialog.setVisible(false);
            reminderDialog = null;
        });
    }
}
