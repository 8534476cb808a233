/*
 * Turns a Jackson JsonParseException into a 400 plain-text response whose body is the parser's
 * message.
 */
package com.welvitro.ready.smartest.resource;

import com.fasterxml.jackson.core.JsonParseException;

import javax.annotation.Priority;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
@Priority(Integer.MAX_VALUE)
public class JsonParseExceptionMapper implements ExceptionMapper<JsonParseException> {
    @Override
    public Response toResponse(JsonParseException e) {
        // The explicit analytics message keeps the parser text out of the tracked event;
        // ResponseBuilder only falls back to the entity when no message was set.
        return ResponseBuilder.responseWith(Response.Status.BAD_REQUEST)
                .withAnalyticsMessage("Bad Request, failed to parse json message")
                .withEntity(e.getMessage())
                .withMediaType(MediaType.TEXT_PLAIN_TYPE)
                .build();
    }
}
