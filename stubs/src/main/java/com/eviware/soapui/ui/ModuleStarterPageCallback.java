// Stand-in for the functional-test platform's starter-page callback name (no part holds the platform).
package com.eviware.soapui.ui;

public interface ModuleStarterPageCallback {
    String CALLBACK = "moduleStarterPageCallback";
}
