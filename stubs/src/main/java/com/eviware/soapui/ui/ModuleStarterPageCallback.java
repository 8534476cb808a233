// Stand-in for the functional-test platform's ModuleStarterPageCallback (no part holds the platform).
package com.eviware.soapui.ui;

public class ModuleStarterPageCallback {
}
