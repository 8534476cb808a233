/*
 * Installs, deactivates and checks in licenses for LicensedModule.TestEngine, and turns failures
 * into BadRequestException for the REST layer. Each operation gets the module's
 * LicenseManagerService from the singleton factory and checks its state. Installs and deactivation
 * first snapshot the current license with BackupLicense, so a failure can revert it. Where library
 * dialogs are swapped for LicenseCapturingDialogs, the messages they would show are collected into
 * the exception text, and a finally block restores the original dialogs.
 */
package com.welvitro.ready.testserver.license;

import com.eviware.soapui.support.UISupport;
import com.eviware.x.dialogs.XDialogs;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseServerAddressMessage;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicenseActivationResult;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.SoapuiProtectionSupport;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;
import com.welvitro.ready.testserver.models.FloatingLicenseServerInfo;
import com.welvitro.ready.testserver.server.ConfigurationUpdatedMessage;
import com.welvitro.ready.testserver.util.LicenseCapturingDialogs;
import com.welvitro.ready.testserver.util.LogUtil;

import dev.entities.Customer;

import java.io.File;
import java.io.IOException;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseHandler {
    private static final Logger logger = LoggerFactory.getLogger(LicenseHandler.class);

    /**
     * Used only by installLicenseFromFile, where they are passed to LicenseFileUtil while the file
     * is validated.
     */
    private Set<LicenseInstallationValidator> validators;

    @Inject
    public LicenseHandler(Set<LicenseInstallationValidator> validators) {
        this.validators = validators;
    }

    /**
     * Picks the path from the current license type: a fixed or trial license is deactivated and
     * deleted locally, and any other license is treated as floating and checked back in.
     */
    public void deactivateLicense() {
        LicenseInfo licenseInfo =
                LicenseManagerServiceFactory.getInstance()
                        .getLicenseManagerServiceForModule(LicensedModule.TestEngine)
                        .getLicenseInfo();

        if (licenseInfo.isFixedLicense() || licenseInfo.isTrial()) {
            deactivateAndRemoveLicense();
        } else {
            checkInFloatingLicense();
        }
    }

    /**
     * Package-private so LicenseLostHandler can return a floating license. validateForCheckIn runs
     * first, so an invalid or non-floating license fails with a clear message, and the service's
     * checked exceptions become BadRequestException.
     */
    void checkInFloatingLicense() {
        LicenseManagerService licenseManagerService =
                LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule(
                        LicensedModule.TestEngine);

        validateForCheckIn(licenseManagerService);
        try {
            licenseManagerService.checkInFloatingLicense();
        } catch (IOException exception) {
            throw new BadRequestException("License could not be checked in: IO Exception");
        } catch (InvalidLicenseException exception2) {
            throw new BadRequestException("License could not be checked in: " + exception2.getMessage());
        }
    }

    private void deactivateAndRemoveLicense() {
        LicenseManagerService licenseManagerService =
                LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule(LicensedModule.TestEngine);

        validateForDeactivation(licenseManagerService);
        // Saved before any change so the finally block can restore the dialogs the rest of the
        // application uses.
        XDialogs origDialogs = UISupport.getDialogs();
        BackupLicense backupLicense = new BackupLicense(LicenseManagerServiceFactory.getInstance());
        try {
            // The backup is taken before deactivating, so either a zero result or an IOException
            // can restore the license through revert.
            backupLicense.createLicenseBackupForModule(LicensedModule.TestEngine);
            LicenseCapturingDialogs capturingDialogs = new LicenseCapturingDialogs();
            UISupport.setDialogs(capturingDialogs);
            // A result of 0 counts as failure: the backup is restored and the errors the library
            // tried to show in dialogs go into the response.
            if (licenseManagerService.deactivateLicense(false) == 0) {
                backupLicense.revert();
                throw new BadRequestException("License could not be deactivated! " + capturingDialogs.getErrors());
            }

            System.out.println("License has been deactivated successfully!");
            licenseManagerService.deleteExistingLicense();
        } catch (IOException e) {
            backupLicense.revert();
            throw new BadRequestException("License could not be deactivated!");
        } finally {
            UISupport.setDialogs(origDialogs);
        }
    }

    /**
     * Converts each date to the system default time zone and prints it in ISO local form,
     * yyyy-MM-dd.
     */
    private void printLicenseInfo(LicenseInfo licenseInfo) {
        System.out.println(String.format("License Number: %s", licenseInfo.getLicenseId()));
        System.out.println(String.format("License Type: %s", licenseInfo.getType().name()));
        System.out.println(String.format("Issue Date: %s", DateTimeFormatter.ISO_LOCAL_DATE.format(licenseInfo.getLicenseStartDate().toInstant().atZone(ZoneId.systemDefault()))));
        System.out.println(String.format("Expiration Date: %s", DateTimeFormatter.ISO_LOCAL_DATE.format(licenseInfo.getExpirationDate().toInstant().atZone(ZoneId.systemDefault()))));
    }

    /**
     * Steps in order: capture dialogs, back up, validate and install the file, optionally activate
     * online, then initialise license support. The install counts as successful only if
     * LicensedModule.TestEngine is among the modules that got a new license. Any IOException,
     * InvalidLicenseException or runtime exception, including the BadRequestExceptions thrown
     * inside, reverts the backup and is rethrown. The backup is cleared in every case.
     */
    public void installLicenseFromFile(File licenseFile, Customer customer)
            throws IOException, InvalidLicenseException {
        XDialogs origDialogs = UISupport.getDialogs();
        LicenseCapturingDialogs capturingDialogs = new LicenseCapturingDialogs();
        BackupLicense backupLicense = new BackupLicense(LicenseManagerServiceFactory.getInstance());
        try {
            UISupport.setDialogs(capturingDialogs);
            backupLicense.createLicenseBackupForModule(LicensedModule.TestEngine);
            var result =
                    LicenseFileUtil.validateAndInstallLicensesFromFile(backupLicense, licenseFile, validators, true, LicensedModule.TestEngine);

            if (!(result.getModulesWithNewLicenses().contains(LicensedModule.TestEngine))) {
                backupLicense.revert();
                throw new BadRequestException(capturingDialogs.getErrors());
            }

            LicenseManagerService licenseManagerService = LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule(LicensedModule.TestEngine);

            // Online activation is tried only when customer details are supplied; with a null
            // customer the installed file is initialised as it is.
            if (customer != null) {
                SoapuiProtectionSupport protectionSupport = licenseManagerService.getProtectionHelper();

                protectionSupport.reInitializeProtectionLauncher();

                // A trial license skips activation. Any other license must pass
                // ensureFixedLicense, so a floating license is rejected here, and is then
                // activated online for the customer.
                if (!protectionSupport.getLicenseData().isTrial()) {

                    ensureFixedLicense(protectionSupport);

                    LicenseActivationResult activateResult = protectionSupport.activateOnline(customer);

                    if (!activateResult.isActivationSuccessful()) {
                        throw new BadRequestException(buildActivationMessage(activateResult, capturingDialogs.getErrors()));
                    }
                }
            }

            // Reached only when every check above passed; support is initialised before the
            // installed license details are printed.
            licenseManagerService.initLicenseSupport(true, true);

            System.out.println("License has been installed successfully!");
            printLicenseInfo(licenseManagerService.getLicenseInfo());
        } catch (IOException | InvalidLicenseException | RuntimeException e) {
            backupLicense.revert();
            throw e;
        } finally {
            UISupport.setDialogs(origDialogs);
            backupLicense.clearBackUp();
        }
    }

    private void ensureFixedLicense(SoapuiProtectionSupport protectionSupport) throws IOException {
        if (!protectionSupport.getLicenseData().isFixedLicense()) {
            throw new BadRequestException("Floating license can only be installed via floating license server.");
        }
    }

    /**
     * A present, valid, initialised non-trial license blocks checkout, so a trial can be replaced
     * but any other license must be removed first. The current license is then backed up and
     * deleted. The host:port address is posted on the EventBus with a configuration update, and
     * license support is reinitialised before the floating license is requested.
     */
    public void installFloatingLicense(FloatingLicenseServerInfo floatingLicenseServerInfo) throws Exception {
        LicenseManagerService licenseManagerService = LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule(LicensedModule.TestEngine);

        if (licenseManagerService.isLicensePresent()
                && licenseManagerService.isLicenseValid()
                && licenseManagerService.isLicenseInitialized()
                && !licenseManagerService.getLicenseInfo().isTrial()) {
            throw new BadRequestException("Please uninstall existing license before checking out a new floating license");
        }

        BackupLicense backupLicense = new BackupLicense(LicenseManagerServiceFactory.getInstance());
        // try-with-resources closes the listener. Its collected errors become the exception text
        // when there are any; otherwise a generic message is used.
        try (LicenseInstallationFailedListener installationFailedListener = new LicenseInstallationFailedListener()) {

            backupLicense.createLicenseBackupForModule(LicensedModule.TestEngine);

            licenseManagerService.deleteExistingLicense();

            String address = floatingLicenseServerInfo.getHost() + ":" + floatingLicenseServerInfo.getPort();

            logger.info("Setting floating license server to: {}", LogUtil.sanitize(address));
            EventBus.getEventBus().post(new LicenseServerAddressMessage(address, LicensedModule.TestEngine.name()));
            EventBus.getEventBus().post(new ConfigurationUpdatedMessage());
            licenseManagerService.initLicenseSupport(true, true);

            if (!licenseManagerService.installFloatingLicense()) {
                if (installationFailedListener.getErrors().isEmpty()) {
                    throw new BadRequestException("Getting a floating license failed");
                } else {
                    throw new BadRequestException(installationFailedListener.getErrors());
                }
            }
        } catch (Exception e) {
            // Any failure, including the BadRequestExceptions above, deletes any partly installed
            // license and restores the backup before rethrowing.
            licenseManagerService.deleteExistingLicense();
            backupLicense.revert();
            throw e;
        } finally {
            backupLicense.clearBackUp();
        }
    }

    /**
     * A cancelled activation returns only the captured errors. A facade result of 2 adds the
     * activation message. Any other result also appends a hint about internet and firewall access
     * to the activation server on port 443.
     */
    private String buildActivationMessage(LicenseActivationResult activateResult, String additionalMessage) {
        if (activateResult.isCancelled()) {
            return additionalMessage;
        }

        if (activateResult.getLicenseFacadeResult() == 2) {
            return activateResult.getMessage() + "\n" + additionalMessage;
        } else {
            return activateResult.getMessage() + "\n" + additionalMessage +
                    "\nIt looks like the server doesn't have an active Internet connection, " +
                    "or the firewall blocks the connection to the Acme license server (https://activation.acme.example) at port 443.";
        }
    }

    /**
     * Deactivation needs a valid license that is neither trial nor floating; the checks run in
     * this order and each failure has its own message.
     */
    private void validateForDeactivation(LicenseManagerService licenseManagerService) {
        if (!licenseManagerService.isLicenseValid()) {
            throw new BadRequestException("License could not be deactivated - no valid license found");
        }
        if (licenseManagerService.getLicenseInfo().isTrial()) {
            throw new BadRequestException("Deactivation is not required for trial license");
        }
        if (licenseManagerService.isFloatingLicense()) {
            throw new BadRequestException("Deactivation is not required for floating license");
        }
    }

    private void validateForCheckIn(LicenseManagerService licenseManagerService) {
        if (!licenseManagerService.isLicenseValid()) {
            throw new BadRequestException("License could not be checked in - no valid license found");
        }
        if (!licenseManagerService.isFloatingLicense()) {
            throw new BadRequestException("Only floating licenses can be checked in");
        }
    }

}
