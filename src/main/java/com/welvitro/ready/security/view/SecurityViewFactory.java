package com.welvitro.ready.security.view;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.security.SecurityTest;
import com.welvitro.ready.security.facade.SecurityTestFacade;
import com.welvitro.ready.security.log.ConnectedSecurityTest;
import com.welvitro.ready.security.view.creation.NewSecurityTestView;
import com.welvitro.ready.security.view.history.CompareSecurityTestView;

/**
 * Creates the views of security tests.
 */
public interface SecurityViewFactory {
    SecurityTestDesktopPanel createSecurityTestDesktopPanel(SecurityTest securityTest);

    SecurityTopPanelView createSecureTopPanelView(SecurityTestFacade test, SecurityTest securityTest);

    SecurityTestSetupView createSecurityTestSetupView(SecurityTest securityTest);

    ConnectedSecurityTest createConnectedSecurityTestLog(SecurityTest securityTest);

    CompareSecurityTestView createCompareSecurityTestView(ModelItem owner);

    NewSecurityTestView createNewSecurityTestView(Project project, boolean onlyTestCase, Object param);
}
