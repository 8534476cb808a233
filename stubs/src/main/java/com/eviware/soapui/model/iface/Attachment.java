// Stand-in for the functional-test platform's message attachment (no part holds the platform).
package com.eviware.soapui.model.iface;

public interface Attachment {
}
