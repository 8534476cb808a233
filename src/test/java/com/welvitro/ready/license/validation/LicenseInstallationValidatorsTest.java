package com.welvitro.ready.license.validation;

import com.google.inject.Guice;
import com.jp.protection.pub.License;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.preferences.UserPreferences;
import com.welvitro.ready.license.protection.LicensedModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules a key must pass before the installer copies it.
 */
public class LicenseInstallationValidatorsTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final File KEY = new File("loadui.key");

    private static LicenseData licenseData(String type, long issuedInDays, long expiresInDays, String... properties) {
        Map<String, String> values = new HashMap<>();
        values.put("LicenseType", type);
        for (int i = 0; i < properties.length; i += 2) {
            values.put(properties[i], properties[i + 1]);
        }
        License license = new License() {
            public String getProperty(String name, String defaultValue) {
                return values.getOrDefault(name, defaultValue);
            }

            public Date getLicenseExpireDate() {
                return new Date(System.currentTimeMillis() + expiresInDays * DAY);
            }

            public Date getLicenseIssueDate() {
                return new Date(System.currentTimeMillis() + issuedInDays * DAY);
            }

            public String getLicenseNumber() {
                return "L-1";
            }

            public Collection<Object> getPropertyNames() {
                return new ArrayList<>(values.keySet());
            }

            public String getActivationKey() {
                return null;
            }

            public int getUserLicensingModel() {
                return 0;
            }
        };
        LicenseData licenseData = new LicenseData(license);
        licenseData.setLicensedModule(LicensedModule.LoadUI);
        return licenseData;
    }

    private static void assertRefused(LicenseInstallationValidator validator, LicenseData licenseData, String reason) {
        try {
            validator.validateLicense(KEY, licenseData);
            fail("accepted " + licenseData);
        } catch (InvalidLicenseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(reason));
        }
    }

    @Test
    public void expiredFutureAndFloatingKeysAreRefused() throws Exception {
        assertRefused(new LicenseExpiredValidator(), licenseData("standard", -30, -1), "expired license");
        new LicenseExpiredValidator().validateLicense(KEY, licenseData("standard", -30, 1));

        assertRefused(new LicenseStartDateValidator(), licenseData("standard", 2, 30), "before start date");
        new LicenseStartDateValidator().validateLicense(KEY, licenseData("standard", -1, 30));

        assertRefused(new LicenseNotFloatingValidator(), licenseData("Floating", -1, 30), "installed on License Server");
        new LicenseNotFloatingValidator().validateLicense(KEY, licenseData("standard", -1, 30));
    }

    /** Installation type and versions as the preferences would hold them. */
    private static class StoredPreferences extends UserPreferences {
        private final int installationType;
        private final String trialVersion;

        StoredPreferences(int installationType, String trialVersion) {
            this.installationType = installationType;
            this.trialVersion = trialVersion;
        }

        @Override
        public int getInstallationType(String installationTypeKey) {
            return installationType;
        }

        @Override
        public String getTrialVersion(String trialVersionKey) {
            return trialVersion;
        }

        @Override
        public String getVersionForProLicense(String proVersionKey) {
            return "1.0.0";
        }
    }

    private static TrialLicenseInstallationValidator trialValidator(int installationType, String trialVersion) {
        TrialLicenseInstallationValidator validator = Guice.createInjector(new HeadlessLicenseInitializerModule(LicensedModule.LoadUI))
                .getInstance(TrialLicenseInstallationValidator.class);
        validator.setUserPreferences(new StoredPreferences(installationType, trialVersion));
        return validator;
    }

    @Test
    public void aTrialIsRefusedOnceThisVersionHadATrial() throws Exception {
        LicenseData trial = licenseData("trial", -1, 14, "ProductVersion", "3.2.0");
        trialValidator(TrialLicenseInstallationValidator.NOT_INSTALLED, null).validateLicense(KEY, trial);
        trialValidator(0, "3.1.0").validateLicense(KEY, trial);
        assertRefused(trialValidator(0, "3.2.5"), trial, "could not be installed");

        trialValidator(0, "3.2.5").validateLicense(KEY, licenseData("trial", -1, 14, "ProductVersion", "3.2.0", "SkipUserInteraction", "true"));
        trialValidator(0, "3.2.5").validateLicense(KEY, licenseData("standard", -1, 14, "ProductVersion", "3.2.0"));
    }
}
