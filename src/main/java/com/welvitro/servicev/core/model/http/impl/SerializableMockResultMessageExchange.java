package com.welvitro.servicev.core.model.http.impl;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.MessageExchange;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to a virt on the virt server and the answer it got, as the server's transaction log
 * sends it. It belongs to no model item of this program.
 */
public class SerializableMockResultMessageExchange implements MessageExchange {

    private String endpoint;
    private String requestContent;
    private String responseContent;
    private int responseStatusCode;
    private Map<String, List<String>> responseHeaders = new HashMap<>();
    private long timeTaken;
    private long timestamp;

    public SerializableMockResultMessageExchange() {
    }

    public SerializableMockResultMessageExchange(MessageExchange exchange) {
        endpoint = exchange.getEndpoint();
        requestContent = exchange.getRequestContent();
        responseContent = exchange.getResponseContent();
        responseStatusCode = exchange.getResponseStatusCode();
        responseHeaders = exchange.getResponseHeaders();
        timeTaken = exchange.getTimeTaken();
        timestamp = exchange.getTimestamp();
    }

    @JsonIgnore
    @Override
    public ModelItem getModelItem() {
        return null;
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public String getRequestContent() {
        return requestContent;
    }

    @JsonIgnore
    @Override
    public boolean hasResponse() {
        return responseContent != null;
    }

    @Override
    public int getResponseStatusCode() {
        return responseStatusCode;
    }

    @Override
    public String getResponseContent() {
        return responseContent;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public long getTimeTaken() {
        return timeTaken;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
