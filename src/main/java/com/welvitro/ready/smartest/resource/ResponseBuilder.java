/*
 * Collects a status, entity, media type and analytics message, then build creates a JAX-RS
 * Response. Callers chain responseWith, any with methods, then build. Any status outside the 2xx
 * family also sends an analytics action.
 */
package com.welvitro.ready.smartest.resource;

import com.welvitro.analytics.Analytics;
import com.welvitro.ready.smartest.analytics.AnalyticsAction;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Adds functionality to Response builder so analytics is sent with every error response.
 */
class ResponseBuilder {
    private static final String DEFAULT_MESSAGE = "<no message>";
    private int status;
    private String entity;
    /**
     * Sentinel value; build checks for it with equals, so an explicit message equal to it is
     * treated as unset too.
     */
    private String analyticsMessage = DEFAULT_MESSAGE;
    private MediaType mediaType;

    private ResponseBuilder(int status) {
        this.status = status;
    }

    public static ResponseBuilder responseWith(int status) {
        return new ResponseBuilder(status);
    }

    public static ResponseBuilder responseWith(Response.Status status) {
        return new ResponseBuilder(status.getStatusCode());
    }

    public Response build() {
        Response.ResponseBuilder builder = Response.status(status);
        if(entity != null) {
            builder.entity(entity);
        }
        if(mediaType != null) {
            builder.type(mediaType);
        }
        // For example, 400 falls in CLIENT_ERROR and is tracked, while 200 and 204 are not. build
        // changes analyticsMessage, so each call on an error status tracks again.
        if(Response.Status.Family.familyOf(status) != Response.Status.Family.SUCCESSFUL) { // error statuses
            // The entity becomes the message only when none was given; status 404 with entity "bad
            // id" is tracked as "404: bad id".
            if(entity != null && analyticsMessage.equals(DEFAULT_MESSAGE)) {
                analyticsMessage = entity;
            }
            trackErrorResponse(status + ": " + analyticsMessage);
        }

        return builder.build();
    }

    private void trackErrorResponse(String message) {
        Analytics.trackAction(AnalyticsAction.READY_API_TEST_SERVER_ERROR_RESPONSE.getCategory(),
                AnalyticsAction.READY_API_TEST_SERVER_ERROR_RESPONSE.getActionName(), "message", message);
    }

    public ResponseBuilder withEntity(String entity) {
        this.entity = entity;
        return this;
    }

    public ResponseBuilder withAnalyticsMessage(String message) {
        this.analyticsMessage = message;
        return this;
    }

    public ResponseBuilder withMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }
}
