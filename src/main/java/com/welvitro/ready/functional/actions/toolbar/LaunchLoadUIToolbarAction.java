/*
 * Creates a load test from the selected WsdlTestCase by passing the work to the action registered
 * under the id "AddNewLoadTestFromTestCaseAction". The analytics constant for the main toolbar is
 * sent along so the new load test is recorded as started from there.
 */
package com.welvitro.ready.functional.actions.toolbar;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.action.SoapUIAction;
import com.welvitro.ready.core.Registries;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

public class LaunchLoadUIToolbarAction extends AbstractToolBarAction<WsdlTestCase> {

    public final static String ACTION_CAPTION = "New";
    public final static String ACTION_DESCRIPTION = "Create new load test";
    public final static String ACTION_ICON_PATH = "/load_test_sienna.svg";

    public LaunchLoadUIToolbarAction() {
        super(ACTION_CAPTION, ACTION_DESCRIPTION, WsdlTestCase.class);
    }

    @Override
    public void perform(WsdlTestCase target, Object param) {
        SoapUIAction addNewLoadTestFromTestCaseAction =
                Registries.getActionRegistry().getAction("AddNewLoadTestFromTestCaseAction");
        // The incoming param is not forwarded; the delegate always receives the main-toolbar
        // analytics constant as its parameter.
        addNewLoadTestFromTestCaseAction.perform(target, ReadyApiActions.CREATE_LOAD_TEST_FROM_SOAP_MAIN_TOOLBAR);
    }
}
