// Stand-in for the functional-test platform's XML-RPC request (no part holds the platform): the project
// file of the stand-in holds no XML-RPC services, so nothing creates one.
package com.eviware.soapui.impl.rpc;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;

public class XmlRpcRequest extends RestRequest {
    public XmlRpcRequest(RestResource resource, ModelItemConfig config) {
        super(resource, config);
    }
}
