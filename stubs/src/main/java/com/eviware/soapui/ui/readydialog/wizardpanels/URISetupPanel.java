// Stand-in for the functional-test platform's URISetupPanel (no part holds the platform).
package com.eviware.soapui.ui.readydialog.wizardpanels;

public class URISetupPanel {
}
