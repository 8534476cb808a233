// Stand-in for the functional-test platform's REST virt action (no part holds the platform): the
// named answers a REST virt gives to one method on one resource path.
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.support.AbstractMockOperation;

public class RestMockAction extends AbstractMockOperation {

    RestMockAction(RestMockService mockService, ModelItemConfig config) {
        super(mockService, config);
    }

    public String getMethod() {
        return getConfig().getDomNode().getAttribute("method");
    }

    public String getResourcePath() {
        return getConfig().getDomNode().getAttribute("resourcePath");
    }

    /** Whether the action answers the method on the path; a {name} segment of the resource path matches any one segment. */
    boolean matches(String method, String path) {
        String[] expected = getResourcePath().replaceAll("^/+|/+$", "").split("/+");
        String[] actual = path.replaceAll("^/+|/+$", "").split("/+");
        if (!getMethod().equalsIgnoreCase(method) || expected.length != actual.length) {
            return false;
        }
        for (int i = 0; i < expected.length; i++) {
            if (!expected[i].equals(actual[i]) && !expected[i].matches("\\{[^/]+}")) {
                return false;
            }
        }
        return true;
    }
}
