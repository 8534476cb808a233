/*
 * Fluent builder that turns a status code, an optional string entity and an optional media type
 * into a JAX-RS Response. It reports any non-2xx status to analytics when build() runs. Instances
 * come only from the static responseWith factories, and the with* methods return this for
 * chaining.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.welvitro.analytics.Analytics;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

public class ResponseBuilder {
    private static final String defaultMessage = "<no message>";
    private int statusCode;
    private String entity;
    /**
     * Sentinel value. build() swaps in the entity only while this default is still set.
     */
    private String analyticsMessage = defaultMessage;
    private MediaType mediaType;

    private ResponseBuilder(int statusCode) {
        this.statusCode = statusCode;
    }

    public static ResponseBuilder responseWith(int statusCode) {
        return new ResponseBuilder(statusCode);
    }

    public static ResponseBuilder responseWith(Status statusCode) {
        return new ResponseBuilder(statusCode.getStatusCode());
    }

    public Response build() {
        Response.ResponseBuilder builder = Response.status(statusCode);

        if (entity != null) builder.entity(entity);

        if (mediaType != null) builder.type(mediaType);

        // Any family other than SUCCESSFUL, including informational and redirect codes, is
        // tracked. For example, 404 with content "not found" and no analytics message tracks "404:
        // not found".
        if (Status.Family.familyOf(statusCode) != Status.Family.SUCCESSFUL) {
            // This overwrites the field, so after one build the entity stays the analytics message
            // even if withContent is called again.
            if (entity != null && analyticsMessage.equals(defaultMessage)) analyticsMessage = entity;
            // Tracking happens on each build() call, so building the same instance twice reports
            // the error twice.
            trackError(statusCode + ": " + analyticsMessage);
        }

        return builder.build();
    }

    private void trackError(String message) {
        Analytics.trackAction(
                AnalyticsAction.READY_API_TEST_SERVER_ERROR_RESPONSE.getCategory(),
                AnalyticsAction.READY_API_TEST_SERVER_ERROR_RESPONSE.getActionName(),
                "message", message);
    }

    public ResponseBuilder withContent(String entity) {
        this.entity = entity;
        return this;
    }

    public ResponseBuilder withAnalyticsMessage(String analyticsMessage) {
        this.analyticsMessage = analyticsMessage;
        return this;
    }

    public ResponseBuilder withMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }
}
