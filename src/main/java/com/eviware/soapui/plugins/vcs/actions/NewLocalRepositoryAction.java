package com.eviware.soapui.plugins.vcs.actions;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.readyapi.integrations.vcs.git.GitIntegration;

/**
 * The project popup's entry for a project that has no git repository: runs
 * {@link CreateLocalRepositoryAction} on it.
 */
@ActionConfiguration(targetType = WsdlProjectPro.class)
public class NewLocalRepositoryAction extends AbstractSoapUIAction<WsdlProjectPro> {

    public NewLocalRepositoryAction() {
        super("Create Local Repository", "Puts the project under a new local git repository");
    }

    @Override
    public boolean applies(WsdlProjectPro project) {
        return !GitIntegration.INSTANCE.isActivatedFor(project);
    }

    @Override
    public void perform(WsdlProjectPro project, Object param) {
        new CreateLocalRepositoryAction(project).actionPerformed(null);
    }
}
