// Stand-in for the functional-test platform's URISetupPanel (no part holds the platform): the URL
// rows of 004's URLSetupPanelBase, passed on in the wizard context ("URLs", "Methods").
package com.eviware.soapui.ui.readydialog.wizardpanels;

public class URISetupPanel extends URLSetupPanelBase {
    @Override
    public boolean proceed() {
        getContext().put("URLs", urls);
        getContext().put("Methods", methods);
        return urlFieldsContainLeastOneValue();
    }
}
