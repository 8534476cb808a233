// Stand-in for the functional-test platform's dependency on a path property (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.impl.wsdl.teststeps.AbstractPathPropertySupport;
import com.eviware.soapui.impl.wsdl.teststeps.SimplePathPropertySupport;

public class PathPropertyExternalDependency implements ExternalDependency {
    private final AbstractPathPropertySupport property;
    private final Type type;

    public PathPropertyExternalDependency(AbstractPathPropertySupport property) {
        this(property, Type.FILE);
    }

    public PathPropertyExternalDependency(AbstractPathPropertySupport property, Type type) {
        this.property = property;
        this.type = type;
    }

    public PathPropertyExternalDependency(String path, Type type) {
        this(new SimplePathPropertySupport(null), type);
        property.setPropertyValue(path);
    }

    public String getPath() {
        return property.get();
    }

    public void updatePath(String path) {
        property.set(path, false);
    }

    public Type getType() {
        return type;
    }
}
