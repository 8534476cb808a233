/*
 * Runs license activation, deactivation and floating-license retrieval from the command line, with
 * no GUI. The constructor copies the facade name, login and password from one connection config
 * into the inherited resolver and keeps the facade from that config's provider. Online activation
 * and deactivation send the host's license bytes and keys through that facade while this object is
 * set as the host's issue resolver. Offline activation prints the data the user must send, reads
 * back an activation file and saves it only if its activation key matches the one reported by the
 * module's license host. Silent mode comes from a property read through CommandLineUtils.
 */
package com.welvitro.ready.license.protection;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostIssueResolver;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.FacadeConnectionConfig;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.integration.HeadlessLicenseHostIssueResolver;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.license.util.LicenseFileUtil;

import dev.entities.Customer;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class HeadlessLicenseIssueResolver extends HeadlessLicenseHostIssueResolver {
    /**
     * Created once in the constructor and reused by every online activation and deactivation call
     * on this instance.
     */
    private LicensingFacade licenseFacade;

    public HeadlessLicenseIssueResolver(ProductInfo productInfo, FacadeConnectionConfig facadeConnectionConfig) {
        // Starts with an empty Customer; online activation passes the customer it collected
        // explicitly to the facade.
        super(productInfo, new Customer());
        setLicensingFacadeProviderName(facadeConnectionConfig.getName());
        setLogin(facadeConnectionConfig.getLogin());
        setPassword(facadeConnectionConfig.getPassword());
        licenseFacade = facadeConnectionConfig.createProvider().getLicensingFacade();
    }

    public LicenseActivationResult activateLicense(LicenseHostPro licenseHost, LicensedModule licensedModule) throws InvalidLicenseException {
        // Boolean.valueOf yields true only for "true" in any case, so a missing property means
        // interactive mode; silent mode forces online activation and reads customer data from
        // system properties.
        final boolean skipUserInteraction = Boolean.valueOf(CommandLineUtils.getEnvironmentProperty("InstallInSilentMode"));
        boolean activateOnline = true;
        if (!skipUserInteraction) {
            activateOnline = CommandLineUtils.promptForOnlineOrOffline("Please choose how to activate license (Default: Online):", true);
        }
        try {
            if (activateOnline) {
                return activateOnline(licenseHost, skipUserInteraction);
            } else {
                return activateOffline(licenseHost, licensedModule);
            }
        } catch (Exception e) {
            // Every failure from either path, including an IOException while reading the
            // activation file, reaches callers as InvalidLicenseException carrying only the
            // original message.
            throw new InvalidLicenseException("Failed to activate the license. Reason: " + e.getMessage());
        }
    }

    private LicenseActivationResult activateOnline(LicenseHost licenseHost, boolean skipUserInteraction) {
        Customer customer = getCustomerInfo(skipUserInteraction);
        return activateOnline(licenseHost, customer);
    }

    public LicenseActivationResult activateOnline(LicenseHost licenseHost, Customer customer) {
        // The host's resolver is swapped for this one during the facade call and restored in the
        // finally block, so the previous resolver returns even if the facade throws.
        LicenseHostIssueResolver originalIssueResolver = licenseHost.getIssueResolver();
        licenseHost.setIssueResolver(this);
        try {
            // The cast requires the host to be a LicenseHostPro. Credentials and arguments are the
            // ones stored on this resolver by the constructor.
            LicensingFacadeResult licensingFacadeResult = licenseFacade.activateLicense(
                    getLicenseBytes(licenseHost), customer, ((LicenseHostPro) licenseHost).getActivationKey(), getLogin(),
                    getPassword(), getArguments());
            // 1 is the facade's success result code
            if (licensingFacadeResult.getResult() == 1) {
                byte[] licenseBytes = licensingFacadeResult.getLicenseBytes();
                // Even when the facade reports success, the result counts as successful only if
                // saving through the host's license reader succeeds.
                boolean licenseSaved = saveLicense(licenseHost.getLicenseReader(), licenseBytes);
                return new LicenseActivationResult("", licenseSaved);
            } else {
                return new LicenseActivationResult(licensingFacadeResult.getMessage(), false);
            }
        } finally {
            licenseHost.setIssueResolver(originalIssueResolver);
        }
    }

    private Customer getCustomerInfo(boolean skipUserInteraction) {
        return skipUserInteraction ? CommandLineUtils.readCustomerInfoFromSystemProperties() : CommandLineUtils.readCustomerInfo();
    }

    private LicenseActivationResult activateOffline(LicenseHostPro licenseHost, LicensedModule licensedModule) throws IOException, InvalidLicenseException {
        System.out.println("Please copy the following text into an email and send it to activation-desk@vendor.example: \n");
        System.out.println("License Number: " + licenseHost.getLicense().getLicenseNumber());
        System.out.println("Activation Key: " + licenseHost.getActivationKey());
        System.out.println("");
        // Strips surrounding quotes, so a pasted path such as "\"/tmp/activate.key\"" becomes
        // /tmp/activate.key.
        final String activationKeyFilePath = CommandLineUtils.removeSingleAndDoubleQuotes(CommandLineUtils.readLine("Provide the path to the activation file (activate.key) from the response to proceed: "));

        // The name check is loose. "/tmp/activate(1).key" passes without a prompt, while
        // "/tmp/response.key" needs confirmation.
        if (!activationKeyFilePath.contains("activate") || !activationKeyFilePath.endsWith(".key")) {
            String answer = "";
            // Repeats until the answer is y or n in any case. An empty answer becomes n, so
            // pressing Enter declines.
            while (!answer.equalsIgnoreCase("y") && !answer.equalsIgnoreCase("n")) {
                answer = CommandLineUtils.readLine("The filename provided doesn't match the default filename (activate.key). Do you want to continue? (y/N)");
                if (answer.length() == 0) {
                    answer = "n";
                }
            }
            if (!answer.equalsIgnoreCase("y")) {
                return new LicenseActivationResult("The filename provided doesn't match the default filename (activate.key).", false);
            }
        }

        File file = new File(activationKeyFilePath);
        // These raw bytes are what gets saved. LicenseFileUtil parses the same file separately
        // below, only to compare activation keys.
        byte[] licenseBytes = FileUtils.readFileToByteArray(file);

        // A new injector is built for each offline activation, scoped to the given module, to
        // reach the license manager factory.
        Injector injector = Guice.createInjector(new HeadlessLicenseInitializerModule(licensedModule));
        LicenseManagerServiceFactory licenseManagerServiceFactory = injector.getInstance(LicenseManagerServiceFactory.class);

        LicenseData licenseData = LicenseFileUtil.readLicense(licensedModule, file);

        // Stays null when the file yields no license. A String never equals null, so the check
        // below rejects such a file.
        String activationKeyFromActivate = null;
        if (licenseData.getLicense() != null) {
            activationKeyFromActivate = licenseData.getLicense().getActivationKey();
        }

        // The manager is looked up for the module recorded in the file, not for the licensedModule
        // argument.
        LicenseManagerService licenseManagerInLicenseData = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licenseData.getLicensedModule());
        String activationKeyFromLicense = licenseManagerInLicenseData.getProtectionHelper().getProtectionLauncher().getLicenseHost().getActivationKey();
        // Rejects the file when the keys differ, and saves nothing.
        if (!activationKeyFromLicense.equals(activationKeyFromActivate)) {
            System.out.println("The activation key is not valid for this license. Ensure that you are using the activate.key file received from ExampleVendor in the previous step.");
            return new LicenseActivationResult("The activation key is not valid for this license.", false);
        }

        boolean licenseSaved = saveLicense(licenseHost.getLicenseReader(), licenseBytes);
        return new LicenseActivationResult("", licenseSaved);
    }

    /**
     * Convenience overload that saves through the given host's license reader.
     */
    public boolean saveLicense(LicenseHostPro licenseHost, byte[] bytes) {
        return saveLicense(licenseHost.getLicenseReader(), bytes);
    }

    /**
     * Points the host's licensing service support at the given server and asks it for a license
     * for this resolver's product. The returned bytes are saved, and false is returned with a
     * printed reason when the server refuses or sends no bytes.
     */
    public boolean getFloatingLicense(LicenseHostPro licenseHost, String licenseServerAddress) throws InvalidLicenseException {
        LicensingServiceSupport licensingServiceSupport = licenseHost.getLicensingServiceSupport();
        licensingServiceSupport.setLicensingServerAddress(licenseServerAddress);
        LicensingServiceProvider licensingServiceProvider = licensingServiceSupport.createLicensingServiceProvider(licenseServerAddress);
        try {
            LicensingService licensingService = licensingServiceSupport.createLicensingService(licensingServiceProvider);
            if (licensingServiceSupport.obtainLicense(licensingService, getProductInfo())) {
                byte[] licenseBytes = licensingServiceSupport.getObtainedLicenseBytes();
                if (licenseBytes != null) {
                    return saveLicense(licenseHost.getLicenseReader(), licenseBytes);
                } else {
                    System.err.println("Failed to get license. Reason: " + getObtainLicenseResultMessage(licensingServiceSupport));
                    return false;
                }
            } else {
                System.err.println("Failed to get license. Reason: " + getObtainLicenseResultMessage(licensingServiceSupport));
                return false;
            }
        } catch (Exception e) {
            throw new InvalidLicenseException("Failed to get floating license. Reason: " + e.getMessage());
        } finally {
            // The provider is created before the try block, so it is released after every outcome,
            // including failures while creating the service or obtaining the license.
            if (licensingServiceProvider != null) {
                licensingServiceProvider.release();
            }
        }
    }

    /**
     * Codes 2 and 3 get fixed texts. Any other code falls back to the library's own message.
     */
    private String getObtainLicenseResultMessage(LicensingServiceSupport licensingServiceSupport) {
        switch (licensingServiceSupport.getObtainLicenseResult().getResult()) {
            case 2:
                return "No license is allocated in floating license server.";
            case 3:
                return "Internal server error occurred in floating license server.";
            default:
                return licensingServiceSupport.getObtainLicenseResult().getMessage();
        }
    }

    public boolean deactivateLicense(LicenseHostPro licenseHost, LicensedModule licensedModule) throws InvalidLicenseException {
        System.out.println("\nDeactivation of license:\n");
        System.out.println(licensedModule.getModernName() + ": " + licenseHost.getLicense().getLicenseNumber());
        // Asks for confirmation first. Declining returns false before anything is sent or printed
        // for deactivation.
        boolean deactivate = CommandLineUtils.userConfirmsToYesNoPrompt("License will be removed from computer on deactivation.", "Are you sure you want to deactivate this license?");
        if (!deactivate) {
            System.out.println("User cancelled deactivation.");
            return false;
        }
        boolean deactivateOnline = CommandLineUtils.promptForOnlineOrOffline("Please choose how to deactivate license (Default: Online):", false);

        try {
            if (deactivateOnline) {
                return deactivateOnline(licenseHost);
            } else {
                return deactivateOffline(licenseHost, licensedModule);
            }
        } catch (Exception e) {
            throw new InvalidLicenseException("Failed to deactivate license. Reason: " + e.getMessage());
        }
    }

    /**
     * Uses the same resolver swap as online activation. The value returned by the host's
     * deactivateLicense() is sent to the facade together with the current license bytes.
     */
    public boolean deactivateOnline(LicenseHost licenseHost) {
        LicenseHostIssueResolver originalIssueResolver = licenseHost.getIssueResolver();
        licenseHost.setIssueResolver(this);
        try {
            LicensingFacadeResult licensingFacadeResult = licenseFacade.deactivateLicense(
                    getLicenseBytes(licenseHost), ((LicenseHostPro) licenseHost).deactivateLicense(), getLogin(), getPassword(), getArguments());
            if (licensingFacadeResult.getResult() == 1) {
                return true;
            } else {
                // The facade message is appended with no separator.
                System.out.println("Could not deactivate license." + licensingFacadeResult.getMessage());
                return false;
            }
        } finally {
            licenseHost.setIssueResolver(originalIssueResolver);
        }
    }

    /**
     * Prints the deactivation details and waits for Enter. The true result does not depend on any
     * reply.
     */
    private boolean deactivateOffline(LicenseHostPro licenseHost, LicensedModule licensedModule) throws IOException {
        System.out.println("Please copy the following text into an email and send it to activation-desk@vendor.example: \n");
        System.out.println("Product: " + licensedModule.getModernName());
        System.out.println("Activation Key: " + licenseHost.getActivationKey());
        System.out.println("Deactivation Key: " + licenseHost.deactivateLicense());
        System.out.println("License Number: " + licenseHost.getLicense().getLicenseNumber());
        System.out.println("");
        CommandLineUtils.readLine("Press 'Enter' to continue when email has been sent");

        return true;
    }
}
