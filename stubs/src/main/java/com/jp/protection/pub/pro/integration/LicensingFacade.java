/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.pro.integration;

import dev.entities.Customer;

import java.util.Map;

public interface LicensingFacade {
    LicensingFacadeResult activateLicense(byte[] license, Customer customer, String activationKey, String login, String password,
            Map<String, String> arguments);

    LicensingFacadeResult deactivateLicense(byte[] license, String deactivationKey, String login, String password,
            Map<String, String> arguments);
}
