/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.launch;

public class LicensingServerConnectionConfig {
    private final String name;
    private final String address;

    public LicensingServerConnectionConfig(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLogin() {
        return null;
    }

    public String getPassword() {
        return null;
    }

    public boolean isDefault() {
        return true;
    }
}
