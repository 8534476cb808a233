// Stand-in for the functional-test platform's action annotation (no part holds the platform).
package com.eviware.soapui.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionConfiguration {
    Class<?> targetType() default Object.class;

    String actionGroup() default "";

    String keyStroke() default "";

    String iconPath() default "";
}
