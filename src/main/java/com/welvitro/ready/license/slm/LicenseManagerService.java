/*
 * Declares the operations for querying a licensed module's license: validity, license details,
 * trial and recent-expiry status, and floating-license status, plus returning a floating license;
 * implementing classes supply all behavior.
 */
package com.welvitro.ready.license.slm;

import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.tokens.license.License;

import java.io.IOException;

public interface LicenseManagerService {

    boolean isLicenseValid();

    ModuleLicenseInfo getLicenseInfo();

    LicensedModule getLicensedModule();

    LicensedModule getOriginLicensedModule();

    boolean hasProExpiredRecently();

    boolean isFloatingLicense();

    /**
     * Callers must handle both an I/O failure and an invalid license, since the signature lets
     * either exception escape.
     */
    void checkInFloatingLicense() throws IOException, InvalidLicenseException;

    License getLicense();

    License getLicenseNoAcquire();

    boolean isTrial();

    boolean hasTrialExpiredRecently();
}
