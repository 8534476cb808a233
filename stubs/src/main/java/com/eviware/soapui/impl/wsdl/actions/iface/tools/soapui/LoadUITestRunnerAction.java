// Stand-in for the functional-test platform's load test runner action: asks the registered helper
// (the load module) for the statistics to run and reports them (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.iface.tools.soapui;

import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.util.List;

public class LoadUITestRunnerAction extends AbstractSoapUIAction<LoadTestModelItem> {
    private static volatile LoadUITestRunnerActionHelper helper;

    public LoadUITestRunnerAction() {
        super("Launch LoadUI TestRunner", "Runs this load test with the command-line runner");
    }

    public static void setHelper(LoadUITestRunnerActionHelper newHelper) {
        helper = newHelper;
    }

    public void perform(LoadTestModelItem target, Object param) {
        if (helper == null) {
            UISupport.showErrorMessage("The load test module is not active");
            return;
        }
        List<String> statistics = helper.getLoadTestStatistics(target);
        UISupport.showInfoMessage(target.getName() + ": " + String.join(", ", statistics), getName());
    }
}
