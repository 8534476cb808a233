// Stand-in for the functional-test platform's builder of a component's XML settings (no part holds
// the platform): one child element a value, read back by XmlObjectConfigurationReader.
package com.eviware.soapui.support.xml;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class XmlObjectConfigurationBuilder {
    private final XmlObject config = XmlObject.Factory.newInstance();
    private final XmlCursor cursor = config.newCursor();

    public XmlObjectConfigurationBuilder() {
        cursor.toNextToken();
        cursor.beginElement("configuration");
    }

    /** A null value adds nothing. */
    public XmlObjectConfigurationBuilder add(String name, String value) {
        if (value != null) {
            cursor.insertElementWithText(name, value);
        }
        return this;
    }

    /** The "configuration" element that holds the values. */
    public XmlObject finish() {
        cursor.toParent();
        XmlObject element = cursor.getObject();
        cursor.close();
        return element;
    }
}
