// Stand-in for the functional-test platform's message exchange (no part holds the platform): a
// request and the answer to it.
package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;

import java.util.List;
import java.util.Map;

public interface MessageExchange extends MessageContainer {
    ModelItem getModelItem();

    String getEndpoint();

    String getRequestContent();

    boolean hasResponse();

    int getResponseStatusCode();

    String getResponseContent();

    Map<String, List<String>> getResponseHeaders();

    long getTimeTaken();
}
