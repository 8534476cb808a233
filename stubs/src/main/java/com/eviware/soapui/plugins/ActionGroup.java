// Stand-in for the functional-test platform's annotation of an action group (no part holds the platform).
package com.eviware.soapui.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionGroup {
    ActionMapping[] actions() default {};

    String defaultAction() default "";

    Class<?> defaultTargetType() default Object.class;
}
