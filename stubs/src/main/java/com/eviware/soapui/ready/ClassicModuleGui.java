// Stand-in for the functional-test platform's ClassicModuleGui (no part holds the platform).
package com.eviware.soapui.ready;

public class ClassicModuleGui {
}
