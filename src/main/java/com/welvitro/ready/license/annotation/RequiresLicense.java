package com.welvitro.ready.license.annotation;

import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.protection.LicensedModule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that runs only while one of the modules holds a valid license of the type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiresLicense {
    LicensedModule[] validModules();

    LicenseType licenseType() default LicenseType.ANY;

    boolean showMessageIfValidLicenseMissing() default true;

    boolean promptForValidLicense() default false;
}
