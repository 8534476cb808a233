package com.welvitro.ready.ui.swinginvoke;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method of an injected object that runs on the Swing event thread. With async the caller does
 * not wait for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwingInvoke {
    boolean async() default false;
}
