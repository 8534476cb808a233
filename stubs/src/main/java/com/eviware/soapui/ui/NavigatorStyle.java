// Stand-in for the functional-test platform's NavigatorStyle (no part holds the platform).
package com.eviware.soapui.ui;

public class NavigatorStyle {
}
