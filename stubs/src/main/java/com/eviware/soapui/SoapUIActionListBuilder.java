// Stand-in for the functional-test platform's default action list builder: the actions of the
// groups registered for each model item (no part holds the platform). The platform's own popup
// groups of test suites and test cases are not rebuilt: those items take the functional module's
// groups of the same items.
package com.eviware.soapui;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;

public class SoapUIActionListBuilder extends ActionListBuilder {
    @Override
    public <T extends ModelItem> ActionList buildActionList(T modelItem) {
        if (SoapUI.getActionRegistry().getActionGroup(modelItem.getClass().getSimpleName() + "Actions") == null) {
            if (modelItem instanceof WsdlTestSuite) {
                return buildActions("FunctionalModuleTopLevelTestSuiteActions", modelItem, true);
            }
            if (modelItem instanceof WsdlTestCase) {
                return buildActions("FunctionalModuleTopLevelTestCaseActions", modelItem, true);
            }
        }
        return super.buildActionList(modelItem);
    }
}
