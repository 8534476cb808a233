/*
 * Creates the security test views and hands each one the injected collaborators it needs. Each
 * call returns a new instance. The desktop panel also receives this factory, which lets it request
 * further views. The event bus comes from the static EventBus accessor at call time rather than by
 * injection. The top panel, setup and new test views get the license state for the SoapUIPro
 * module.
 */
package com.welvitro.ready.functional.view;

import com.eviware.soapui.impl.wsdl.history.LatestRunsProvider;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.tools.history.TestRunDiffTool;
import com.eviware.soapui.ui.InspectorHost;
import com.eviware.soapui.ui.SoapUIProViewFactory;
import com.google.inject.Inject;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.db.init.SchemaVersionChecker;
import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.security.facade.SecurityTestFacade;
import com.welvitro.ready.security.log.ConnectedSecurityTest;
import com.welvitro.ready.security.view.SecurityTestDesktopPanel;
import com.welvitro.ready.security.view.SecurityTestSetupView;
import com.welvitro.ready.security.view.SecurityTopPanelView;
import com.welvitro.ready.security.view.SecurityViewFactory;
import com.welvitro.ready.security.view.creation.NewSecurityTestView;
import com.welvitro.ready.security.view.history.CompareSecurityTestView;

public class SecurityViewFactoryImpl implements SecurityViewFactory {

    /**
     * Guice fills these fields by field injection, so they stay null if the factory is built
     * directly without the injector.
     */
    @Inject
    InspectorHost inspectorHost;
    @Inject
    SoapUIProViewFactory soapUIProViewFactory;
    @Inject
    SchemaVersionChecker versionChecker;
    @Inject
    LatestRunsProvider runsProvider;
    @Inject
    TestRunDiffTool diffTool;
    @Inject
    LicenseStateManager licenseStateManager;

    @Override
    public SecurityTestDesktopPanel createSecurityTestDesktopPanel(SecurityTest securityTest) {
        return new SecurityTestDesktopPanel(securityTest, this, soapUIProViewFactory, versionChecker);
    }

    @Override
    public SecurityTopPanelView createSecureTopPanelView(SecurityTestFacade test, SecurityTest securityTest) {
        return new SecurityTopPanelView(EventBus.getEventBus(), test, securityTest,
                licenseStateManager.getForModule(LicensedModule.SoapUIPro));
    }

    @Override
    public SecurityTestSetupView createSecurityTestSetupView(SecurityTest securityTest) {
        return new SecurityTestSetupView(inspectorHost, EventBus.getEventBus(), securityTest, licenseStateManager.getForModule(LicensedModule.SoapUIPro));
    }

    @Override
    public ConnectedSecurityTest createConnectedSecurityTestLog(SecurityTest securityTest) {
        return new ConnectedSecurityTest(soapUIProViewFactory, EventBus.getEventBus(), runsProvider, diffTool, versionChecker, securityTest);
    }

    @Override
    public CompareSecurityTestView createCompareSecurityTestView(ModelItem owner) {
        // The comparison view needs only the owner item, the view factory and the runs provider;
        // no license state is passed to it.
        return new CompareSecurityTestView(owner, soapUIProViewFactory, runsProvider);
    }

    @Override
    public NewSecurityTestView createNewSecurityTestView(Project project, boolean onlyTestCase, Object param) {
        return new NewSecurityTestView(project, onlyTestCase, param, licenseStateManager.getForModule(LicensedModule.SoapUIPro));
    }

}
