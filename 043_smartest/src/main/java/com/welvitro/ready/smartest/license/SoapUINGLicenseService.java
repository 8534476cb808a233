/*
 * Reports a present, checked and valid SoapUIPro license without reading any license file. Every
 * query returns a constant, getLicenseInfo builds a fresh SoapUINGLicenseInfo, and every void
 * operation does nothing. A caller that treats a non-zero deactivation result as success, as
 * LicenseHandler does, sees failure from this service.
 */
package com.welvitro.ready.smartest.license;

import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.ExpireDateNotSetException;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;

import java.awt.Frame;
import java.io.IOException;

public class SoapUINGLicenseService implements LicenseManagerService {
    @Override
    public void initLicenseSupport(boolean full, boolean trial) throws IOException, InvalidLicenseException {

    }

    @Override
    public boolean isLicenseValid() {
        return true;
    }

    @Override
    public LicenseInfo getLicenseInfo() {
        // Each call creates a new info object, so callers never share one instance.
        return new SoapUINGLicenseInfo();
    }

    public boolean isLicenseChecked() {
        return true;
    }

    public int getNumberOfAllowedRunningVirts() {
        return 0;
    }

    @Override
    public void runtimeExpiration() {

    }

    /**
     * Returning false means a floating license install never reports success.
     */
    public boolean installFloatingLicense() throws InvalidLicenseException, IOException, ExpireDateNotSetException {
        return false;
    }

    public LicensedModule getLicensedModule() {
        return LicensedModule.SoapUIPro;
    }

    public void saveTrialVersionAndInstallationType() {

    }

    public boolean isLicensePresent() {
        return true;
    }

    public boolean hasTrialExpiredRecently() {
        return false;
    }

    public boolean hasProExpiredRecently() {
        return false;
    }

    /**
     * Callers get null instead of a path, as no license file exists for this service.
     */
    public String getLicenseFilePath() {
        return null;
    }

    @Override
    public int deactivateLicense(Frame frame) {
        // Zero is the result that LicenseHandler treats as a failed deactivation.
        return 0;
    }

    public void invalidateLicense() {

    }

    public void promptForLicenseInHeadlessMode() throws IOException, InvalidLicenseException {

    }

    public boolean isFloatingLicense() {
        return false;
    }

    public void checkInFloatingLicense() throws IOException, InvalidLicenseException {

    }

    @Override
    public void deleteExistingLicense() {

    }

    public String getFloatingLicenseServerAddress() {
        return null;
    }

}
