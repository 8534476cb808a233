// Stand-in for the functional-test platform's ReadyApiModuleMenu (no part holds the platform).
package com.eviware.soapui.ready;

public class ReadyApiModuleMenu {
}
