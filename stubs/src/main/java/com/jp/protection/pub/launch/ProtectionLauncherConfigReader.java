/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.launch;

import java.io.IOException;

/** The encrypted launcher configs are not shipped: every read gives one facade entry with no address. */
public class ProtectionLauncherConfigReader {
    public void setDecryptKeyBytes(byte[] decryptKeyBytes) {
    }

    public void setSecurityAlgorithm(String securityAlgorithm) {
    }

    public ProtectionLauncherConfig read(Class<?> resourceOwner, String resourceName) throws IOException {
        return new ProtectionLauncherConfig(new FacadeConnectionConfig("facade", null));
    }
}
