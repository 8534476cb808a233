/*
 * Answers use-permission queries from the object's class-level license annotation, checking each
 * listed module with the inherited validity test. Classes without the annotation need no license
 * and are always allowed. The trial task targets the first listed module lacking a valid license.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.google.inject.Singleton;
import com.welvitro.ready.license.annotation.ClassRequiresLicense;
import com.welvitro.ready.license.ui.action.BuyOrTrialAction;

import org.aopalliance.intercept.MethodInvocation;

/**
 * Reuses the interceptor's module checks but only answers LicenseChecker queries; it never
 * intercepts calls.
 */
@Singleton
public class LicenseCheckerImpl extends LicenseAnnotationMethodInterceptor implements LicenseChecker {

    @Override
    public boolean allowedToUse(Object o) {
        ClassRequiresLicense annotation = o.getClass().getAnnotation(ClassRequiresLicense.class);
        if (annotation == null) {
            return true;
        }

        // One validly licensed module is enough, and license type is ignored here. An empty module
        // list yields false.
        for (LicensedModule licensedModule : annotation.validModules()) {
            if (isValidLicenseAvailableForModule(licensedModule)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean licenseNeededToUse(Object o) {
        ClassRequiresLicense annotation = o.getClass().getAnnotation(ClassRequiresLicense.class);
        if (annotation != null) {
            return true;
        }

        return false;
    }

    @Override
    public Runnable getStartTrialTask(Object o) {
        ClassRequiresLicense annotation = o.getClass().getAnnotation(ClassRequiresLicense.class);
        if (annotation == null) {
            return null;
        }

        // With modules A and B, where A is valid and B is not, this returns a task for B, even
        // though allowedToUse returns true. It returns null if every module is valid.
        for (LicensedModule licensedModule : annotation.validModules()) {
            if (!isValidLicenseAvailableForModule(licensedModule)) {
                return new Runnable() {
                    @Override
                    public void run() {
                        // The action is created only when the task runs.
                        new BuyOrTrialAction(licenseFacade, licensedModule).perform();
                    }
                };
            }
        }

        return null;
    }

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        // Returns null without proceeding, so the intercepted method would never run if this were
        // used as an interceptor.
        return null;
    }

}
