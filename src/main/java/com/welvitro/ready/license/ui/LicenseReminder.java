/*
 * Runs two reminder checks in turn, trial first and then commercial. Each has its own try block,
 * so an exception in one is logged and the other still runs. Each check uses a new
 * LicenseReminderDialogConsumer: it is told whether to look at pro licenses, the reminder is
 * tracked with the license-to-days-left data and the analytics action, and then the dialog is
 * shown.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.analytics.ReadyApiActions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initiate LicenseReminder dialogs based on active licenses
 */
public class LicenseReminder {
    private static final Logger logger = LoggerFactory.getLogger(LicenseReminder.class);

    public void start() {
        try {
            showLicenseReminderDialog(false, ReadyApiActions.SHOW_TRIAL_REMINDER);
        } catch (Exception e) {
            logger.error("Error while processing Trial reminder", e);
        }

        try {
            showLicenseReminderDialog(true, ReadyApiActions.SHOW_PRO_REMINDER);
        } catch (Exception e) {
            logger.error("Error while processing Commercial license reminder", e);
        }
    }

    /**
     * Tracking reads getLicensesToDaysLeft only after accept has been given the pro flag, and
     * showDialog comes last.
     */
    private void showLicenseReminderDialog(boolean isPro, ReadyApiActions action) {
        LicenseReminderDialogConsumer licenseReminderDialogConsumer = new LicenseReminderDialogConsumer();
        licenseReminderDialogConsumer.accept(isPro);
        licenseReminderDialogConsumer.trackReminderIsShownForLicenses(
                licenseReminderDialogConsumer.getLicensesToDaysLeft(), action
        );
        licenseReminderDialogConsumer.showDialog();
    }
}
