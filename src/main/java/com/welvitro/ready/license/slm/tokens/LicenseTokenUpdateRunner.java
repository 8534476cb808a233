/*
 * Refreshes one module's license token when run, and on failure hands off to one of two
 * caller-supplied callbacks: one that acquires the license again and one that prompts with the
 * reason the license was lost. The runner keeps no state beyond its constructor arguments. `run`
 * first checks the dispatcher's current token, then calls `refreshToken` and maps each exception
 * type to an outcome.
 */
package com.welvitro.ready.license.slm.tokens;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.exceptions.BaseLicenseLostException;
import com.welvitro.ready.license.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.LicenseAssignmentRevokedException;
import com.welvitro.ready.license.slm.exceptions.LicenseLockRevokedException;
import com.welvitro.ready.license.slm.exceptions.LockNotFoundException;
import com.welvitro.ready.license.slm.tokens.license.LicenseToken;
import com.welvitro.ready.license.slm.tokens.license.LicenseTokenDispatcher;

import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LicenseTokenUpdateRunner implements Runnable {
    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    private final LicenseTokenDispatcher licenseTokenDispatcher;
    private final String errorMessage;
    private final boolean acquireTokenWhenExpired;
    private final BiConsumer<LicensedModule, Boolean> acquireLicense;
    private final BiConsumer<LicenseLostMessage.Reason, LicenseTokenDispatcher> promptForAcquireLicense;

    LicenseTokenUpdateRunner(LicenseTokenDispatcher licenseTokenDispatcher,
                             boolean acquireTokenWhenExpired,
                             BiConsumer<LicensedModule, Boolean> acquireLicense,
                             BiConsumer<LicenseLostMessage.Reason, LicenseTokenDispatcher> promptForAcquireLicense) {
        this.licenseTokenDispatcher = licenseTokenDispatcher;
        this.acquireTokenWhenExpired = acquireTokenWhenExpired;
        this.acquireLicense = acquireLicense;
        this.promptForAcquireLicense = promptForAcquireLicense;
        // The message is built once from the module name, so every logged failure for this runner
        // starts with the same line.
        this.errorMessage = String.format("Unable to refresh the license for %s.", licenseTokenDispatcher.getModuleName());
    }

    void logError(String reason) {
        // Failures are logged only at debug level, with the exception's reason on a second line.
        licenseLog.debug(String.format("%s\n%s", errorMessage, reason));
    }

    @Override
    public void run() {
        LicenseToken licenseToken = licenseTokenDispatcher.getToken();
        // An indeterminate token skips the refresh and goes straight to acquisition, while a null
        // token still falls through to `refreshToken`.
        if (licenseToken != null && licenseToken.isIndeterminate()) {
            appendAcquireLicenseTokenCommand();
            return;
        }

        try {
            licenseTokenDispatcher.refreshToken(null);
        } catch (CorruptedTokenVerifierException e) {
            // A corrupted verifier is only logged; neither callback runs, so nothing changes until
            // the runner is invoked again.
            logError(e.getMessage());

        } catch (InvalidLicenseTokenException | ExpiredLicenseTokenException e) {
            logError(e.getMessage());
            // The flag decides how invalid or expired tokens are handled: true acquires again
            // without asking, false prompts with the exception's reason.
            if (acquireTokenWhenExpired) {
                appendAcquireLicenseTokenCommand();
            } else {
                appendPromptForAcquireLicenseCommand(e);
            }

        } catch (LicenseLockRevokedException | LicenseAssignmentRevokedException e) {
            logError(e.getMessage());
            // A revoked lock or assignment always prompts, whatever the flag says.
            appendPromptForAcquireLicenseCommand(e);

        } catch (LockNotFoundException e) {
            // A missing lock triggers acquisition without logging anything.
            appendAcquireLicenseTokenCommand();
        }
    }

    private void appendAcquireLicenseTokenCommand() {
        // The acquire callback receives the dispatcher's licensed module and always true as its
        // Boolean argument.
        acquireLicense.accept(licenseTokenDispatcher.getLicensedModule(), true);
    }

    private void appendPromptForAcquireLicenseCommand(BaseLicenseLostException e) {
        promptForAcquireLicense.accept(e.getReasonType(), licenseTokenDispatcher);
    }
}
