// Stand-in for the functional-test platform's JUnit <testsuite> (no part holds the platform).
package com.eviware.soapui.junit;

import org.w3c.dom.Element;

public class Testsuite extends JUnitElement {
    public Testsuite(Element element) {
        super(element);
    }

    public void setName(String name) {
        setAttribute("name", name);
    }

    public void setTests(int tests) {
        setAttribute("tests", tests);
    }

    public void setFailures(int failures) {
        setAttribute("failures", failures);
    }

    public void setErrors(int errors) {
        setAttribute("errors", errors);
    }

    public void setTime(String time) {
        setAttribute("time", time);
    }

    public void setSystemErr(String text) {
        addChild("system-err").setTextContent(text);
    }

    public void setSystemOut(String text) {
        addChild("system-out").setTextContent(text);
    }

    public Testcase addNewTestcase() {
        return new Testcase(addChild("testcase"));
    }
}
