/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.security;

public class SecurityProviderFactory {
    public static void setUseBouncyCastleSecurityProvider(boolean useBouncyCastle) {
    }
}
