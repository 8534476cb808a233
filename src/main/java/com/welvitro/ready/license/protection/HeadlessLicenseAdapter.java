/*
 * Listens to license-library events in headless mode and mostly passes them on to the base
 * adapter. On licenseAvailable it turns silent activation off for standard licenses and on for
 * every other type. On licenseOk it stores the license in the shared LicenseState, and it ignores
 * lock revocation until that state is checked.
 */
package com.welvitro.ready.license.protection;

import com.jp.protection.gui.dialogs.pro.DefaultLicenseHostIssueResolver;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseReader;
import com.welvitro.ready.license.LicenseState;

public class HeadlessLicenseAdapter extends LicenseAdapter {
    private ProtectionLauncherAdapter protectionLauncher;
    private final LicenseState licenseState;

    public HeadlessLicenseAdapter(ProtectionLauncherAdapter protectionLauncher, LicenseState licenseState) {
        this.protectionLauncher = protectionLauncher;
        this.licenseState = licenseState;
    }

    @Override
    public void licenseAvailable(LicenseReader aSource, String aLicenseLocation) {
        final License license = aSource.getLicense();

        // A missing LicenseType reads as empty, so it counts as non-standard and activation goes
        // silent; lowercasing lets "Standard" match the enum name.
        String licenseType = license.getProperty("LicenseType", "").toLowerCase();

        if (licenseType.equals(ProtectionLicenseType.standard.name())) {
            goSilent(false);
        } else {
            goSilent(true);
        }

        super.licenseAvailable(aSource, aLicenseLocation);
    }

    @Override
    public void licenseNotLocked(LicenseHost aSource, License aLicense, String aReason) {
        super.licenseNotLocked(aSource, aLicense, aReason);
    }

    @Override
    public void licenseOk(LicenseHost aSource, License aLicense) {
        // The license is stored before the base handler runs.
        licenseState.setSoapUILicense(aLicense);
        super.licenseOk(aSource, aLicense);
    }

    @Override
    public void licenseLockRevoked(LicenseHost aSource, License aLicense, String aReason) {
        if (!licenseState.isChecked()) {
            return;
        }

        super.licenseLockRevoked(aSource, aLicense, aReason);
    }

    @Override
    public void licenseExpired(LicenseHost aSource, License aLicense) {
        super.licenseExpired(aSource, aLicense);
    }

    @Override
    public void licenseLockExpired(LicenseHost aSource, License aLicense, String aReason) {
        super.licenseLockExpired(aSource, aLicense, aReason);
    }

    private void goSilent(boolean silent) {
        // With no resolver there is nothing to switch. Otherwise the resolver is cast, so any
        // resolver that is not a DefaultLicenseHostIssueResolver throws ClassCastException.
        if (protectionLauncher.getLicenseHost().getIssueResolver() == null) {
            return;
        }
        ((DefaultLicenseHostIssueResolver) protectionLauncher.getLicenseHost().getIssueResolver()).setSilentActivation(silent);
    }
}
