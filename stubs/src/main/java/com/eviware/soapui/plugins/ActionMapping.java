// Stand-in for the functional-test platform's annotation that maps an action into a group (no part holds the platform).
package com.eviware.soapui.plugins;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ActionMapping {
    enum Type {
        ACTION, GROUP, INSERT, SEPARATOR
    }

    Type type() default Type.ACTION;

    Class<?> actionClass() default Object.class;

    String actionId() default "";

    String groupId() default "";

    String name() default "";

    String description() default "";

    String keyStroke() default "";

    String iconPath() default "";

    boolean isToolbarAction() default false;

    int toolbarIndex() default -1;

    Class<?>[] forModelItems() default {};

    Class<?>[] exceptForModelItems() default {};
}
