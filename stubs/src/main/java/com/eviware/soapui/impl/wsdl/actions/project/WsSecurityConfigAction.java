// Plain stand-in for the functional-test platform's editor of a project's WS-Security
// configurations (no part holds the platform; the editor is not rebuilt): it tells that the
// editor is not part of this program.
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class WsSecurityConfigAction extends AbstractSoapUIAction<Project> {
    public WsSecurityConfigAction() {
        super("WsSecurityConfigAction", "WS-Security Configurations", "Configures the WS-Security settings of this project");
    }

    public void perform(Project project, Object param) {
        UISupport.showInfoMessage("The WS-Security configuration editor is not part of this program.", getName());
    }
}
