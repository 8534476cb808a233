// Stand-in for the functional-test platform's GraphQL model type (no part holds the platform; the
// stand-in project file holds no GraphQL APIs).
package com.eviware.soapui.impl.graphql;

import com.eviware.soapui.model.iface.Request;

public interface GraphQLRequest extends Request {
}
