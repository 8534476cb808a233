/*
 * Publishes license events on the shared event bus and records per-module version data in user
 * preferences. On acquisition, a VALID license triggers an asynchronous LicenseUpdatedMessage and
 * then stores the current product version as the trial or pro version, plus the installation type.
 * A license in any other state, or a null license, is only logged. Loss is announced by posting a
 * LicenseLostMessage that carries the module name and the reason.
 */
package com.welvitro.ready.license.slm;

import com.eviware.soapui.support.preferences.LicenseUserPreferences;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.slm.tokens.license.License;

import java.util.prefs.BackingStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Notifier {
    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    private final LicenseUserPreferences licenseUserPreferences;

    public Notifier(LicenseUserPreferences licenseUserPreferences) {
        this.licenseUserPreferences = licenseUserPreferences;
    }

    public void notifyOfSlmLicenseAcquired(License license, LicensedModule licensedModule) {
        if(license != null) {
            License.LicenseState licenseState = license.getState();
            if(licenseState == License.LicenseState.VALID) {
                // The update message is posted asynchronously, so listeners may run before or
                // after the preferences below are saved.
                EventBus.getEventBus().postAsync(new LicenseUpdatedMessage(licensedModule.name()));
                saveLicenseVersionAndInstallationTypeForModule(license, licensedModule);
                licenseLog.info("License initialized for {}.", licensedModule.getModernName());
            } else {
                licenseLog.debug("License state for {} is not valid.", licensedModule.getModernName());
            }
        } else {
            licenseLog.info("No license found for {}.", licensedModule.getModernName());
        }
    }

    public void notifyOfSlmLicenseLost(LicensedModule licensedModule, LicenseLostMessage.Reason reason) {
        ReadyApiEventBus eventBus = EventBus.getEventBus();
        // Uses post rather than the postAsync used for updates, and identifies the module by its
        // name() string.
        eventBus.post(new LicenseLostMessage( licensedModule.name(), reason));
    }

    private void saveLicenseVersionAndInstallationTypeForModule(License license, LicensedModule licensedModule) {
        try {
            if(license.isTrial()) {
                licenseUserPreferences.setTrialVersion(licensedModule.name(), ReadyApiCoreModule.READY_API_VERSION);
            } else {
                licenseUserPreferences.setVersionForProLicense(licensedModule.name(),
                        ReadyApiCoreModule.READY_API_VERSION);
            }
            // The installation type is stored as the ordinal of the license's type, so reordering
            // that enum changes the meaning of values already saved.
            licenseUserPreferences.setInstallationType(licensedModule.name(), license.getType().ordinal());
        } catch (BackingStoreException e) {
            // A backing-store failure is logged at debug and swallowed, so acquisition carries on
            // without the saved version data.
            licenseLog.debug("Failed to save trial version.", e);
        }
    }
}
