/*
 * Adapts a HeadlessProtectionLauncher to ProtectionLauncherAdapter for one licensed module, mostly
 * by delegating to it. Construction order matters: a non-empty licenseServerFacadeURL system
 * property overrides the first facade connection config's URL before the launcher is built. The
 * launcher is subclassed so its license host is a ReadyApiLicenseHostPro. That host derives
 * activation lock keys from the OS user name plus an activation time kept in the library's secret
 * storage, and it accepts every product version. Deactivation is handed to a
 * HeadlessLicenseIssueResolver built on the first facade config.
 */
package com.welvitro.ready.license.protection;

import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostListener;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.HeadlessProtectionLauncher;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.awt.Component;

public class HeadlessProtectionLauncherAdapter implements ProtectionLauncherAdapter {
    public static final String ACTIVATION_TIME_PROPERTY_NAME = "activationTime";
    public static final String LICENSE_SERVER_FACADE_URL_PROPERTY_NAME = "licenseServerFacadeURL";

    private final ProtectionLauncherConfig launcherConfig;
    private final LicensedModule licensedModule;
    private HeadlessProtectionLauncher protectionLauncher;

    public HeadlessProtectionLauncherAdapter(ProtectionLauncherConfig launcherConfig, LicensedModule licensedModule) {
        this.launcherConfig = launcherConfig;
        // Reads launcherConfig, so it must run after that field is set and before
        // createProtectionLauncher, so the launcher sees the overridden URL.
        setProtectionLicenseServerFacadeURLFromProperty();
        // Set before the launcher is created, because the inner host reads it when computing lock
        // keys.
        this.licensedModule = licensedModule;
        protectionLauncher = createProtectionLauncher();
    }

    @Override
    public LicenseReader getLicenseReader() {
        return protectionLauncher.getLicenseReader();
    }

    @Override
    public ProductInfo getProductInfo() {
        return protectionLauncher.getProductInfo();
    }

    @Override
    public boolean checkLicense(boolean forceLicenseRead) {
        return protectionLauncher.checkLicense(forceLicenseRead);
    }

    @Override
    public ReadyApiLicenseHostPro getLicenseHost() {
        // The cast relies on createReadyApiLicenseHost returning a ReadyApiLicenseHostPro. A
        // subclass override that returns another host type would fail here.
        return (ReadyApiLicenseHostPro) protectionLauncher.getLicenseHost();
    }

    @Override
    public int deactivateLicense(Component owner) throws InvalidLicenseException {
        // Always uses the first facade connection config. 2 is returned when the resolver reports
        // success, 0 otherwise.
        HeadlessLicenseIssueResolver headlessLicenseIssueResolver = new HeadlessLicenseIssueResolver(protectionLauncher.getProductInfo(),
                protectionLauncher.getLauncherConfig().getFacadeConnectionConfigs()[0]);
        // 2 signals executed deactivation, 0 a failed one
        if(headlessLicenseIssueResolver.deactivateLicense(getLicenseHost(), licensedModule)) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void replaceDefaultLicenseListener(LicenseAdapter licenseListener) {
        protectionLauncher.replaceDefaultLicenseListener(licenseListener);
    }

    @Override
    public ProtectionLauncherConfig getLauncherConfig() {
        return launcherConfig;
    }

    @Override
    public void init() {
        protectionLauncher.init();
    }

    @Override
    public void initLicenseListener(LicenseState licenseState) {
        // Replaces the launcher's default listener with one bound to this adapter and the given
        // license state.
        LicenseAdapter licenseListener = new HeadlessLicenseAdapter(this, licenseState);
        replaceDefaultLicenseListener(licenseListener);
    }

    protected HeadlessProtectionLauncher createProtectionLauncher() {

        // The anonymous subclass routes host creation through createReadyApiLicenseHost, passing
        // the launcher's own reader and listener fields.
        return new HeadlessProtectionLauncher(launcherConfig, null) {
            protected LicenseHost createLicenseHost() {
                return createReadyApiLicenseHost(fLicenseReader, fLicenseListener);
            }
        };
    }

    protected LicenseHost createReadyApiLicenseHost(LicenseReader onLoadLicenseReader, LicenseHostListener licenseListener) {
        return new ReadyApiLicenseHostPro(onLoadLicenseReader, licenseListener);
    }

    private void setProtectionLicenseServerFacadeURLFromProperty() {
        String licenseServerURL = System.getProperty(LICENSE_SERVER_FACADE_URL_PROPERTY_NAME, null);
        // An empty value is treated like a missing one and leaves the configured URL unchanged.
        if(licenseServerURL != null && licenseServerURL.length() > 0) {
            launcherConfig.getFacadeConnectionConfigs()[0].setURL(licenseServerURL);
        }
    }

    /**
     * Title-cases the first character after each delimiter, or after whitespace when delimiters is
     * null, and leaves all other characters as they are. For example, "build.agent" with {'.'}
     * becomes "Build.Agent", and with null it becomes "Build.agent".
     */
    private String capitalize(String str, char[] delimiters) {
        if (str == null || str.length() == 0) {
            return str;
        }
        int strLen = str.length();
        StringBuilder buffer = new StringBuilder(strLen);
        boolean capitalizeNext = true;
        int delimitersLen = 0;
        if(delimiters != null) {
            delimitersLen = delimiters.length;
        }

        for (int i = 0; i < strLen; i++) {
            char ch = str.charAt(i);

            boolean isDelimiter = false;
            if (delimiters != null) {
                for (int j = 0; j < delimitersLen; j++) {
                    if (ch == delimiters[j]) {
                        isDelimiter = true;
                        break;
                    }
                }
            } else {
                isDelimiter = Character.isWhitespace(ch);
            }

            if (isDelimiter) {
                buffer.append(ch);
                capitalizeNext = true;
            } else if (capitalizeNext) {
                buffer.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();

    }

    public class ReadyApiLicenseHostPro extends LicenseHostPro {

        public ReadyApiLicenseHostPro(LicenseReader onLoadLicenseReader, LicenseHostListener licenseListener) {
            super(onLoadLicenseReader, licenseListener);
        }

        /**
         * Only exposes the inherited lookup publicly; it adds no behavior.
         */
        public String[] getActivationLockKeys(LicenseImpl license) {
            return super.getActivationLockKeys(license);
        }

        /**
         * The base string is the user name, or "user" when it is unset, followed by the stored
         * activation time if there is one. A new time is generated only when none is stored and
         * either the module is not SoapUIPro or loadUI, or the license is not activated yet. The
         * eight int hash codes of case variants, widened to long, let "build.agent", "BUILD.AGENT"
         * and "Build.Agent" all match.
         */
        protected long[] getActivationLockKeys() {
            String lockAttribute = System.getProperty("user.name", "user");
            String activationTime = loadSecretStorageProperty(ACTIVATION_TIME_PROPERTY_NAME, null);
            if (activationTime == null && (notSoapUIOrLoadUIModule() || licenseNotActivated())) {
                activationTime = getAndSaveActivationTime();
            }
            if(activationTime != null) {
                lockAttribute = lockAttribute + activationTime;
            }

            return new long[] {
                    lockAttribute.hashCode(),
                    lockAttribute.toLowerCase().hashCode(),
                    lockAttribute.toUpperCase().hashCode(),
                    capitalize(lockAttribute.toLowerCase(), null).hashCode(),
                    capitalize(lockAttribute.toLowerCase(), new char[] {' '}).hashCode(),
                    capitalize(lockAttribute.toLowerCase(), new char[] {'.'}).hashCode(),
                    capitalize(lockAttribute.toLowerCase(), new char[] {'-'}).hashCode(),
                    capitalize(lockAttribute.toLowerCase(), new char[] {'_'}).hashCode()
            };
        }

        private String getAndSaveActivationTime() {
            String activationTime = String.valueOf(System.currentTimeMillis());
            // Persisting the time keeps later lock keys identical to those computed at activation.
            saveSecretStorageProperty(ACTIVATION_TIME_PROPERTY_NAME, activationTime);
            return activationTime;
        }

        private boolean licenseNotActivated() {
            String useCountName = "useCount[" + getLicense().getLicenseNumber() + "]";
            // The license counts as not activated when it has no activation key or secret storage
            // has no use-count entry for its license number.
            return getLicense().getActivationKey() == null || loadSecretStorageProperty(useCountName, null) == null;
        }

        private boolean notSoapUIOrLoadUIModule() {
            return !licensedModule.equals(LicensedModule.SoapUIPro) && !licensedModule.equals(LicensedModule.loadUI);
        }

        /**
         * The product version check is always accepted, whatever the product or version numbers.
         */
        protected boolean checkProductVersionsImpl(LicenseImpl license, String product, int majorVersion, int minorVersion) {
            return true;
        }
    }
}
