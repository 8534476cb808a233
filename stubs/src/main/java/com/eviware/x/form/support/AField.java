// Stand-in for the functional-test platform's form field annotation (no part holds the platform).
package com.eviware.x.form.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AField {
    enum AFieldType {
        STRING, INT, BOOLEAN, ENUMERATION, RADIOGROUP, FILE, FOLDER, PASSWORD, LABEL, LABEL_LINK, COMPONENT, MULTILIST
    }

    String name();

    String description() default "";

    AFieldType type() default AFieldType.STRING;

    String[] values() default {};

    String url() default "";
}
