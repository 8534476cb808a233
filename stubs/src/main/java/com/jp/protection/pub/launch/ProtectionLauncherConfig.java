/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.launch;

public class ProtectionLauncherConfig {
    private final FacadeConnectionConfig[] facadeConnectionConfigs;

    public ProtectionLauncherConfig(FacadeConnectionConfig... facadeConnectionConfigs) {
        this.facadeConnectionConfigs = facadeConnectionConfigs;
    }

    public FacadeConnectionConfig[] getFacadeConnectionConfigs() {
        return facadeConnectionConfigs;
    }

    /** No floating licence server is configured. */
    public LicensingServerConnectionConfig[] getLicensingServerConnectionConfigs() {
        return null;
    }
}
