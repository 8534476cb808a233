/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.pro.integration;

import dev.entities.Customer;

import java.util.Map;

/** Its facade refuses activation and deactivation. */
public class LicensingFacadeProvider {
    private final String url;

    public LicensingFacadeProvider(String url) {
        this.url = url;
    }

    public LicensingFacade getLicensingFacade() {
        return new LicensingFacade() {
            @Override
            public LicensingFacadeResult activateLicense(byte[] license, Customer customer, String activationKey, String login,
                    String password, Map<String, String> arguments) {
                return refused();
            }

            @Override
            public LicensingFacadeResult deactivateLicense(byte[] license, String deactivationKey, String login, String password,
                    Map<String, String> arguments) {
                return refused();
            }
        };
    }

    private LicensingFacadeResult refused() {
        return new LicensingFacadeResult(0, null, "The licensing facade " + (url == null ? "" : url + " ") + "refused the request.");
    }
}
