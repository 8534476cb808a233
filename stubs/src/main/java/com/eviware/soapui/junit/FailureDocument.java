// Stand-in for the functional-test platform's JUnit <failure> (no part holds the platform).
package com.eviware.soapui.junit;

import org.w3c.dom.Element;

public class FailureDocument {
    public static class Failure extends JUnitElement {
        public Failure(Element element) {
            super(element);
        }

        public void setType(String type) {
            setAttribute("type", type);
        }

        public void setMessage(String message) {
            setAttribute("message", message);
        }

        public void setStringValue(String text) {
            element.setTextContent(text);
        }
    }
}
