/*
 * Pro-subscription variant of the reminder: the "RENEW NOW" button opens the regular store link,
 * and the dialog offers a do-not-show-again option.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.license.LicenseExpirationStruct;

import java.util.List;

/**
 * Shows reminder about pro license expiration with call to action "RENEW NOW".
 */
public class ProLicenseReminderDialog extends LicenseReminderDialog {

    public ProLicenseReminderDialog(List<LicenseExpirationStruct> expiringLicenses) {
        super(expiringLicenses);
    }

    @Override
    public String getButtonText() {
        return "RENEW NOW";
    }

    @Override
    public String getLabelText() {
        return "Renew";
    }

    @Override
    public String getLicenseAppender() {
        return "subscription";
    }

    /**
     * The check box it enables is saved per module in handleOk, and the consumer then skips pro
     * reminders for those modules.
     */
    @Override
    protected boolean shouldAddDoNotShowCheckBox() {
        return true;
    }

}
