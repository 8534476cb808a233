// Stand-in for the functional-test platform's action that launches the load testing program (no
// part holds the platform). The load program is the load module of this program: the action shows
// it, and tells when the program has none.
package com.eviware.soapui.integration.loadui.actions;

import com.eviware.soapui.integration.loadui.IntegrationUtils;
import com.eviware.soapui.integration.loadui.LoadUIStarter;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class LaunchLoadUIAction extends AbstractSoapUIAction<ModelItem> {
    public LaunchLoadUIAction() {
        super("Launch Load Testing", "Shows the load testing module");
    }

    public void perform(ModelItem target, Object param) {
        if (LoadUIStarter.testCajoConnection()) {
            IntegrationUtils.bringLoadUIToFront();
        } else {
            UISupport.showErrorMessage("The load testing module is not part of this program.");
        }
    }
}
