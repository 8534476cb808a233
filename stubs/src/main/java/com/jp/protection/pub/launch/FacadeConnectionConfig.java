/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.launch;

import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;

public class FacadeConnectionConfig {
    private final String name;
    private String url;

    public FacadeConnectionConfig(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return null;
    }

    public String getPassword() {
        return null;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public LicensingFacadeProvider createProvider() {
        return new LicensingFacadeProvider(url);
    }
}
