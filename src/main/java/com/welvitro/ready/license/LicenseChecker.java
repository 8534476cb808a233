package com.welvitro.ready.license;

/**
 * Answers whether an object whose class is marked with ClassRequiresLicense may be used.
 */
public interface LicenseChecker {
    boolean allowedToUse(Object o);

    boolean licenseNeededToUse(Object o);

    /** A task that offers a trial for the first module without a valid license, or null. */
    Runnable getStartTrialTask(Object o);
}
