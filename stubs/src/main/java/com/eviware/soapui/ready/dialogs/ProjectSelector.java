// Stand-in for the functional-test platform's ProjectSelector (no part holds the platform).
package com.eviware.soapui.ready.dialogs;

public class ProjectSelector {
}
