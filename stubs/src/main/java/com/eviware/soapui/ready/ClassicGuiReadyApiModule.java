// Stand-in for the functional-test platform's ClassicGuiReadyApiModule (no part holds the platform).
package com.eviware.soapui.ready;

public class ClassicGuiReadyApiModule {
}
