// Stand-in for the functional-test platform's LoadUITestPro (no part holds the platform).
package com.eviware.soapui.loadui;

public class LoadUITestPro {
}
