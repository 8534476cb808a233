// Stand-in for the functional-test platform's JUnit <properties> document (no part holds the platform).
package com.eviware.soapui.junit;

public class PropertiesDocument extends JUnitDocument {
    public Properties addNewProperties() {
        return new Properties((org.w3c.dom.Element) document.appendChild(document.createElement("properties")));
    }

    public static class Factory {
        public static PropertiesDocument newInstance() {
            return new PropertiesDocument();
        }
    }
}
