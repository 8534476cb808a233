// Stand-in for the functional-test platform's NavigatorModelItemFilter (no part holds the platform).
package com.eviware.soapui.ui;

public interface NavigatorModelItemFilter {
}
