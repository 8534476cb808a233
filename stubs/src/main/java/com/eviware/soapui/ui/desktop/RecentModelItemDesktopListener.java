// Stand-in for the functional-test platform's RecentModelItemDesktopListener (no part holds the platform).
package com.eviware.soapui.ui.desktop;

public class RecentModelItemDesktopListener {
}
