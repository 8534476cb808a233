// Stand-in for the functional-test platform's message container (no part holds the platform).
package com.eviware.soapui.model.iface;

public interface MessageContainer {

    long getTimestamp();
}
