/*
 * Records a buy-license analytics event for one module and then opens that module's store link
 * through ReadyTools.openURL.
 */
package com.welvitro.ready.license.ui.action;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.util.ReadyTools;

public class BuyLicenseAction extends AbstractSoapUIAction {
    public BuyLicenseAction() {
        super("BuyLicenseAction", "BuyLicenseAction");
    }

    @Override
    public void perform(ModelItem target, Object param) {
        // The param must be a LicensedModule. Any other type fails this cast, and null fails at
        // getModernName below.
        LicensedModule licensedModule = (LicensedModule) param;
        // Tracking runs before the link is built and opened, so the event is recorded even if
        // opening the link fails.
        Analytics.trackAction(ReadyApiActions.BUY_LICENSE_ACTION, "Tool", licensedModule.getModernName());
        final String url = LicenseUtil.getStoreLinkForModule(licensedModule);
        ReadyTools.openURL(url);
    }
}
