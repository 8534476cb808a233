package com.welvitro.ready.security.actions;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.functional.actions.toolbar.RunAction;

/**
 * The Security menu of the security module, for the selected project: a new security test of one
 * of its test cases, and the run of the project.
 */
@ActionGroup(
        actions = {
                @ActionMapping(actionClass = NewSecurityTestAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(actionClass = RunAction.class)
        },
        defaultTargetType = WsdlProject.class
)
public class SecurityTestActionGroup extends DefaultSoapUIActionGroup<WsdlProject> {
    public SecurityTestActionGroup() {
        super("SecurityModuleTopLevelSecurityTestActions", "Security Test");
    }
}
