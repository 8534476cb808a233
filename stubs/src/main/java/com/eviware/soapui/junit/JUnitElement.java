// Stand-in base of the functional-test platform's JUnit report types: one element of a JUnit XML
// report, built with the JDK DOM (no part holds the platform).
package com.eviware.soapui.junit;

import org.w3c.dom.Element;

public abstract class JUnitElement {
    protected final Element element;

    protected JUnitElement(Element element) {
        this.element = element;
    }

    public Element getDomNode() {
        return element;
    }

    protected Element addChild(String name) {
        return (Element) element.appendChild(element.getOwnerDocument().createElement(name));
    }

    protected void setAttribute(String name, Object value) {
        element.setAttribute(name, String.valueOf(value));
    }
}
