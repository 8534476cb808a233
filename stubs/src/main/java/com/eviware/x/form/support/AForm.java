// Stand-in for the functional-test platform's form annotation (no part holds the platform).
package com.eviware.x.form.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AForm {
    String name();

    String description() default "";

    String helpUrl() default "";

    String icon() default "";
}
