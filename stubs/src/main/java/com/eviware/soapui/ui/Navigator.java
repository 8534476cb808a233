// Stand-in for the functional-test platform's Navigator (no part holds the platform).
package com.eviware.soapui.ui;

public class Navigator {
}
