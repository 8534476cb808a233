/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.launch;

import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostListener;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;

public class HeadlessProtectionLauncher {
    protected LicenseReader fLicenseReader = new LicenseReader();
    protected LicenseHostListener fLicenseListener = new LicenseAdapter();
    private final ProtectionLauncherConfig launcherConfig;
    private final ProductInfo productInfo;
    private LicenseHost licenseHost;

    public HeadlessProtectionLauncher(ProtectionLauncherConfig launcherConfig, ProductInfo productInfo) {
        this.launcherConfig = launcherConfig;
        this.productInfo = productInfo != null ? productInfo : new ProductInfo();
    }

    protected LicenseHost createLicenseHost() {
        return new LicenseHost(fLicenseReader);
    }

    public void init() {
        licenseHost = createLicenseHost();
    }

    public LicenseReader getLicenseReader() {
        return fLicenseReader;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public LicenseHost getLicenseHost() {
        if (licenseHost == null) {
            init();
        }
        return licenseHost;
    }

    public ProtectionLauncherConfig getLauncherConfig() {
        return launcherConfig;
    }

    public void replaceDefaultLicenseListener(LicenseAdapter licenseListener) {
        fLicenseListener = licenseListener;
    }

    /** No licence is ever valid. */
    public boolean checkLicense(boolean forceLicenseRead) {
        return false;
    }
}
