/*
 * Trial variant of the reminder: a "BUY NOW" button leading to the trial store link, with no
 * do-not-show option.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.license.LicenseExpirationStruct;

import java.util.List;

/**
 * Shows reminder about trial expiration with call to action "BUY NOW"
 */
public class TrialLicenseReminderDialog extends LicenseReminderDialog {
    public TrialLicenseReminderDialog(List<LicenseExpirationStruct> expiringLicenses) {
        super(expiringLicenses);
    }

    @Override
    public String getButtonText() {
        return "BUY NOW";
    }

    @Override
    public String getLabelText() {
        return "Buy";
    }

    @Override
    public String getLicenseAppender() {
        return "trial";
    }

    /**
     * Asks the base class for the trial store link, which the pro dialog does not use.
     */
    @Override
    protected String getStoreUrl() {
        return super.getStoreURL(true);
    }

}
