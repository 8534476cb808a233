// Stand-in for the functional-test platform's message attachment (no part holds the platform): a
// file, named by its URL, sent with a request.
package com.eviware.soapui.model.iface;

public interface Attachment {
    String getUrl();

    boolean isCached();
}
