/*
 * Reports one analytics action after each response from a resource method bound by @SendAnalytics,
 * using the action and optional property override read from that method's annotation.
 */
package com.welvitro.ready.testserver.analytics;

import com.welvitro.analytics.Analytics;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;

@SendAnalytics(AnalyticsAction.COMPOSITE_PROJECT_REQUEST) // The value is needed for filter to be registered
public class AnalyticsFilter implements ContainerResponseFilter {

    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) {
        SendAnalytics annotation = resourceInfo.getResourceMethod().getAnnotation(SendAnalytics.class);
        final AnalyticsAction action = annotation.value();
        final String propertyOverride = annotation.propertyOverride();
        // An empty override, the annotation default, sends just category and action name; any
        // other value is attached under the key PropertyOverride, e.g. propertyOverride "yaml"
        // sends PropertyOverride=yaml.
        if (StringUtils.isEmpty(propertyOverride)){
            Analytics.trackAction(action.getCategory(), action.getActionName());
        } else {
            Analytics.trackAction(action.getCategory(), action.getActionName(), "PropertyOverride", propertyOverride);
        }
    }
}
