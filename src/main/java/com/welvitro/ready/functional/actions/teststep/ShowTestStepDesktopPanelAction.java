/*
 * Binds the inherited desktop-panel behaviour to WsdlTestStep targets, and unlike the test case
 * and suite variants it adds no TargetProvider of its own.
 */
package com.welvitro.ready.functional.actions.teststep;

import com.eviware.soapui.impl.wsdl.actions.support.ShowDesktopPanelAction;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.plugins.ActionConfiguration;

@ActionConfiguration(targetType = WsdlTestStep.class)
public class ShowTestStepDesktopPanelAction extends ShowDesktopPanelAction {
}
