/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.pro;

import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostListener;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Properties;

public class LicenseHostPro extends LicenseHost {
    private final Properties secretStorage = new Properties();
    private final LicenseHostListener licenseListener;

    public LicenseHostPro(LicenseReader licenseReader, LicenseHostListener licenseListener) {
        super(licenseReader);
        this.licenseListener = licenseListener;
    }

    public static void setUseJava6Context(boolean useJava6Context) {
    }

    /** The key of this machine's lock, or null while no licence is read. */
    public String getActivationKey() {
        return getLicense() == null ? null : Long.toHexString(getActivationLockKeys()[0]);
    }

    /** Nothing is activated, so there is nothing to deactivate. */
    public String deactivateLicense() {
        return null;
    }

    public LicensingServiceSupport getLicensingServiceSupport() {
        return new LicensingServiceSupport();
    }

    public String[] getActivationLockKeys(LicenseImpl license) {
        return Arrays.stream(getActivationLockKeys()).mapToObj(Long::toHexString).toArray(String[]::new);
    }

    protected long[] getActivationLockKeys() {
        return new long[] {System.getProperty("user.name", "user").hashCode()};
    }

    protected boolean checkProductVersionsImpl(LicenseImpl license, String product, int majorVersion, int minorVersion) {
        return false;
    }

    public String loadSecretStorageProperty(String name, String defaultValue) {
        return secretStorage.getProperty(name, defaultValue);
    }

    public void saveSecretStorageProperty(String name, String value) {
        secretStorage.setProperty(name, value);
    }

    public Context getContext() {
        return new Context();
    }

    public static class Context {
        public String getHostName() throws UnknownHostException {
            return InetAddress.getLocalHost().getHostName();
        }
    }
}
