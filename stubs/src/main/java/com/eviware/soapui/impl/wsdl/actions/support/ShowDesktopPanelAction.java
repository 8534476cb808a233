// Stand-in for the functional-test platform's action that shows an item's desktop panel (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class ShowDesktopPanelAction extends AbstractSoapUIAction<ModelItem> {
    public ShowDesktopPanelAction() {
        super("Show Desktop Panel", "Shows the desktop panel of this item");
    }

    public ShowDesktopPanelAction(String name, String description) {
        super(name, description);
    }

    public void perform(ModelItem target, Object param) {
        UISupport.showDesktopPanel(target);
    }
}
