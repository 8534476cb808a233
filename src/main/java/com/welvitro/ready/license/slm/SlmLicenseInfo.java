package com.welvitro.ready.license.slm;

import com.welvitro.ready.license.slm.tokens.license.License;

import java.time.LocalDate;

/**
 * The license information of a module licensed by the license server.
 */
public interface SlmLicenseInfo extends ModuleLicenseInfo {
    License.LicenseKind getLicenseKind();

    LocalDate getLicenseExpirationDate();
}
