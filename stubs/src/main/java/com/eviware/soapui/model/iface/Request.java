// Stand-in for the functional-test platform's Request (no part holds the platform).
package com.eviware.soapui.model.iface;

public interface Request {
}
