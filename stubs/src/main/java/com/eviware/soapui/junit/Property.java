// Stand-in for the functional-test platform's JUnit <property> (no part holds the platform).
package com.eviware.soapui.junit;

import org.w3c.dom.Element;

public class Property extends JUnitElement {
    public Property(Element element) {
        super(element);
    }

    public void setName(String name) {
        setAttribute("name", name);
    }

    public void setValue(String value) {
        setAttribute("value", value == null ? "" : value);
    }
}
