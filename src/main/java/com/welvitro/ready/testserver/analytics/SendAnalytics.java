/*
 * @NameBinding ties AnalyticsFilter to annotated resource methods, and runtime retention lets the
 * filter read value and propertyOverride through reflection.
 */
package com.welvitro.ready.testserver.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.ws.rs.NameBinding;

@NameBinding
@Retention(RetentionPolicy.RUNTIME)
public @interface SendAnalytics {
    AnalyticsAction value();

    String propertyOverride() default "";
}
