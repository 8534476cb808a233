// Stand-in for the functional-test platform's JUnit <properties> (no part holds the platform).
package com.eviware.soapui.junit;

import org.w3c.dom.Element;

public class Properties extends JUnitElement {
    public Properties(Element element) {
        super(element);
    }

    public Property addNewProperty() {
        return new Property(addChild("property"));
    }
}
