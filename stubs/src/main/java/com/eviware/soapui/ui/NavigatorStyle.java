// Stand-in for the functional-test platform's navigator styles (no part holds the platform).
package com.eviware.soapui.ui;

public enum NavigatorStyle {
    ALL, PROJECTS_ONLY
}
