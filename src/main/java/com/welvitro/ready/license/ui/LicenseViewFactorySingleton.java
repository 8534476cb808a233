package com.welvitro.ready.license.ui;

/**
 * The factory that the licence manager dialog makes its views with.
 */
public class LicenseViewFactorySingleton {
    private static final LicenseViewFactory INSTANCE = new DefaultLicenseViewFactory();

    private LicenseViewFactorySingleton() {
    }

    public static LicenseViewFactory getInstance() {
        return INSTANCE;
    }
}
