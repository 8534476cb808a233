// Stand-in for the functional-test platform's XML-RPC method (no part holds the platform; the
// stand-in project file holds no XML-RPC APIs).
package com.eviware.soapui.impl.rpc;

import com.eviware.soapui.model.iface.Operation;

public interface XmlRpcMethod extends Operation {
}
