// Stand-in for the functional-test platform's container of a tags panel, told to lay itself out
// again when the panel's content changes (no part holds the platform).
package com.eviware.soapui.impl.wsdl.panels.testsuite;

public interface TagsSelectorContainer {
    void update();
}
