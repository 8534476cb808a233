// Stand-in for the functional-test platform's JUnit <testcase> (no part holds the platform).
package com.eviware.soapui.junit;

import org.w3c.dom.Element;

public class Testcase extends JUnitElement {
    public Testcase(Element element) {
        super(element);
    }

    public void setName(String name) {
        setAttribute("name", name);
    }

    public void setTime(String time) {
        setAttribute("time", time);
    }

    public FailureDocument.Failure addNewFailure() {
        return new FailureDocument.Failure(addChild("failure"));
    }
}
