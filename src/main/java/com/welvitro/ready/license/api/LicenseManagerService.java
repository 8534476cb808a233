/*
 * Contract for a per-module license manager: it initialises license support, checks validity,
 * installs and checks in floating licenses, activates and deactivates online or offline, handles
 * headless prompts and keeps expiry bookkeeping. Offline activation takes two steps:
 * initiateOfflineActivation returns the license id and activation key, and
 * completeOfflineActivation later takes the bytes of the resolution file. After writing a license
 * file, the headless installer calls initLicenseSupport(false, true) so the service reloads it.
 * The backup helper reads isLicenseValid and getLicenseFilePath to find the files it saves.
 */
package com.welvitro.ready.license.api;

import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.exception.ExpireDateNotSetException;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicenseActivationResult;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.SoapuiProtectionSupport;

import dev.entities.Customer;

import java.io.IOException;
import java.util.Date;

public interface LicenseManagerService {
    public void initLicenseSupport(boolean askPassword) throws IOException, InvalidLicenseException;

    /**
     * The headless installer passes checkOnline false and forceReinitialization true, which
     * reloads a freshly installed file without going online.
     */
    public void initLicenseSupport(boolean checkOnline, boolean forceReinitialization) throws IOException, InvalidLicenseException;

    public boolean isLicenseValid();

    public LicenseInfo getLicenseInfo();

    public boolean installFloatingLicense(String licensePath) throws InvalidLicenseException, IOException;

    public boolean installFloatingLicense() throws IOException, ExpireDateNotSetException, InvalidLicenseException;

    public void checkInFloatingLicense() throws IOException, InvalidLicenseException;

    /**
     * The backup helper treats this path as a .key file and derives a sibling .dat path from it by
     * swapping the extension.
     */
    public String getLicenseFilePath();

    public LicenseActivationResult activateLicenseOnline(Customer customer);

    public LicenseActivationResult activateLicenseOnline(Customer customer, LicensedModule licensedModule) throws IOException, InvalidLicenseException;

    public OfflineActivationDetails initiateOfflineActivation() throws IOException;

    public OfflineDeactivationDetails  deactivateOffline();

    public LicenseActivationResult completeOfflineActivation(byte[] byteResolutionFile) throws IOException, InvalidLicenseException;

    SoapuiProtectionSupport getProtectionHelper();

    boolean deactivateLicenseOnline();

    int deactivateLicense() throws InvalidLicenseException;

    /**
     * Unlike the overload above, this one declares no checked exception, so callers need no catch.
     */
    int deactivateLicense(boolean isHeadlessMode);

    void deleteExistingLicense();

    boolean hasTrialExpiredRecently();

    boolean hasProExpiredRecently();

    String getExpiredLicenseNumber();

    Date getExpiredLicenseExpiryDate();

    boolean isFloatingLicense();

    String getFloatingLicenseServerAddress();

    boolean reserveLicenseExists();

    boolean isLicenseInitialized();

    void beforeInstallation(LicensedModule licensedModule);

    boolean supports(LicensedModule licensedModule);

    void promptForLicenseInHeadlessMode() throws IOException, InvalidLicenseException;

    /**
     * Installs this module's key from a licence file (.key or .zip) without a GUI. Only a manager
     * of licence files can; the others refuse.
     */
    default void installLicenseInHeadlessMode(String licenseFilePath) throws IOException, InvalidLicenseException {
        // The default always throws, so a caller of a manager that does not override it gets
        // InvalidLicenseException and nothing is installed.
        throw new InvalidLicenseException("This license manager cannot install a license file.");
    }

    boolean isLicensePresent();

    void invalidateLicense();

    void saveVersionAndInstallationType();

    int getNumberOfAllowedRunningVirts();

    void runtimeExpiration();

    Date getReservedLicenseStartDate();

    LicensedModule getLicensedModule();

    void rememberThatExpirePopupIsShown();

    boolean isExpireInNumberOfDaysPopupShown();

    String getOfflineDeactivationMessage();

    String getOfflineActivationMessage();
}
