// Stand-in for the functional-test platform's menu entry that launches the test runner: the
// test runner launcher (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.iface.tools.soapui;

public class ProTestRunnerUIAction extends ProTestRunnerAction {
}
