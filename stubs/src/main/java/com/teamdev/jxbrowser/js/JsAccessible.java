// Stand-in for the commercial embedded browser's mark of a class whose public methods page
// scripts may call (no registry serves the library; the stand-in browser runs no scripts).
package com.teamdev.jxbrowser.js;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface JsAccessible {
}
