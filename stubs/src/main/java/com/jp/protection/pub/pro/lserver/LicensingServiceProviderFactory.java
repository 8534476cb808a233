/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.pro.lserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class LicensingServiceProviderFactory {
    private static final LicensingServiceProviderFactory INSTANCE = new LicensingServiceProviderFactory();
    private final Map<String, Class<? extends LicensingServiceProvider>> providers = new LinkedHashMap<>();

    public static LicensingServiceProviderFactory getInstance() {
        return INSTANCE;
    }

    public void registerProvider(String name, Class<? extends LicensingServiceProvider> providerClass, String address, String login,
            String password, boolean isDefault) {
        providers.put(name, providerClass);
    }
}
