package com.welvitro.ready.security.view;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.plugins.auto.PluginPanelBuilder;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.google.inject.Inject;

/**
 * Opens a security test, shown in a navigator, in its desktop panel.
 */
@PluginPanelBuilder(targetModelItem = SecurityTest.class)
public class SecurityTestPanelBuilder extends EmptyPanelBuilder<SecurityTest> {
    private final SecurityViewFactory viewFactory;

    @Inject
    public SecurityTestPanelBuilder(SecurityViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    @Override
    public boolean hasDesktopPanel() {
        return true;
    }

    @Override
    public DesktopPanel buildDesktopPanel(SecurityTest securityTest) {
        return viewFactory.createSecurityTestDesktopPanel(securityTest);
    }
}
