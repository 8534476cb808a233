package com.welvitro.ready.license.annotation;

import com.welvitro.ready.license.protection.LicensedModule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that may be used only while one of the modules holds a valid license.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassRequiresLicense {
    LicensedModule[] validModules();
}
