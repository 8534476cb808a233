// Stand-in for the factory of the functional-test platform's generated config types (no part holds
// the platform).
package com.eviware.soapui.config;

import java.io.File;
import java.io.IOException;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public final class ConfigFactory<T extends XmlObject> {
    private final Class<T> type;

    ConfigFactory(Class<T> type) {
        this.type = type;
    }

    public T newInstance() {
        return ConfigStandIn.create(type);
    }

    /** Reads the file's root element as this config. */
    public T parse(File file) throws XmlException, IOException {
        XmlObject document = XmlObject.Factory.parse(file);
        try (XmlCursor cursor = document.newCursor()) {
            cursor.toFirstChild();
            return ConfigStandIn.wrap(type, cursor.getObject());
        }
    }
}
