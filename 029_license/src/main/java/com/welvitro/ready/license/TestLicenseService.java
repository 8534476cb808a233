package com.welvitro.ready.license;

import com.welvitro.ready.license.api.LicenseManagerService;

/**
 * Mocks added here take precedence over stored license managers until they are cleared.
 */
public interface TestLicenseService extends LicenseService {
    /**
     * This method is intended to use in unit tests.
     *
     */
    void addLicenseManagerMock(LicenseManagerService licenseManagerMock);

    void clearLicenseManagerMocks();
}
