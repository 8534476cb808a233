// Stand-in for the functional-test platform's JUnit <testsuites> (no part holds the platform).
package com.eviware.soapui.junit;

import org.w3c.dom.Element;

public class Testsuites extends JUnitElement {
    public Testsuites(Element element) {
        super(element);
    }

    public Testsuite addNewTestsuite() {
        return new Testsuite(addChild("testsuite"));
    }

    /** Puts the content of the document (e.g. a <properties>) first in this element. */
    public void set(JUnitDocument content) {
        element.insertBefore(element.getOwnerDocument().importNode(content.getDomNode().getDocumentElement(), true),
                element.getFirstChild());
    }
}
