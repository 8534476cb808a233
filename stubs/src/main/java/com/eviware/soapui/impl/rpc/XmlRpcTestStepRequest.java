// Stand-in for the functional-test platform's XmlRpcTestStepRequest (no part holds the platform).
package com.eviware.soapui.impl.rpc;

public class XmlRpcTestStepRequest {
}
