// Stand-in for the functional-test platform's URISecureSetupPanel (no part holds the platform):
// the URL step of the security wizard.
package com.eviware.soapui.ui.readydialog.wizardpanels;

public class URISecureSetupPanel extends URISetupPanel {
}
