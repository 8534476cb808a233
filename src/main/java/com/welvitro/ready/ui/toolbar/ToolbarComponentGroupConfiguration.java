package com.welvitro.ready.ui.toolbar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the toolbar components that a toolbar group shows beside its toolbar actions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ToolbarComponentGroupConfiguration {
    Class<? extends ToolbarItem>[] components() default {};
}
