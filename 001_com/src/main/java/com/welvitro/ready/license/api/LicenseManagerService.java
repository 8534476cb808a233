package com.welvitro.ready.license.api;

import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicenseActivationResult;
import com.welvitro.ready.license.protection.SoapuiProtectionSupport;

import dev.entities.Customer;

import java.io.IOException;

/**
 * Per-module license operations: install and check-in of floating licenses, online and offline
 * activation, and deactivation.
 */
public interface LicenseManagerService {
    public void initLicenseSupport(boolean askPassword) throws IOException, InvalidLicenseException;

    public boolean isLicenseValid();

    public LicenseInfo getLicenseInfo();

    public boolean installFloatingLicense(String licensePath) throws InvalidLicenseException, IOException;

    public void checkInFloatingLicense() throws IOException, InvalidLicenseException;

    public String getLicenseFilePath();

    public LicenseActivationResult activateLicenseOnline(Customer customer);

    public OfflineActivationDetails initiateOfflineActivation() throws IOException;

    public OfflineDeactivationDetails  deactivateOffline();

    /**
     * Completes an activation begun with initiateOfflineActivation, using the raw bytes of the
     * resolution file.
     */
    public LicenseActivationResult completeOfflineActivation(byte[] byteResolutionFile);

    SoapuiProtectionSupport getProtectionHelper();

    boolean deactivateLicenseOnline();

    int deactivateLicense() throws InvalidLicenseException;

    void deleteExistingLicense();
}
