// Stand-in for the functional-test platform's JUnit report document (no part holds the platform).
package com.eviware.soapui.junit;

public class TestsuitesDocument extends JUnitDocument {
    public Testsuites addNewTestsuites() {
        return new Testsuites((org.w3c.dom.Element) document.appendChild(document.createElement("testsuites")));
    }

    public static class Factory {
        public static TestsuitesDocument newInstance() {
            return new TestsuitesDocument();
        }
    }
}
