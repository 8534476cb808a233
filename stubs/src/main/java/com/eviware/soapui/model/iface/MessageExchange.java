// Stand-in for the functional-test platform's message exchange (no part holds the platform): a
// request and the answer to it.
package com.eviware.soapui.model.iface;

public interface MessageExchange extends MessageContainer {

    String getRequestContent();

    String getResponseContent();
}
