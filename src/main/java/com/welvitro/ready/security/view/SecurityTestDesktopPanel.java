package com.welvitro.ready.security.view;

import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.ui.SoapUIProViewFactory;
import com.eviware.soapui.ui.support.ModelItemDesktopPanel;
import com.welvitro.ready.db.init.SchemaVersionChecker;
import com.welvitro.ready.security.facade.SecurityTestFacade;
import com.welvitro.ready.security.log.ConnectedSecurityTest;

import javax.swing.JSplitPane;
import java.awt.BorderLayout;

/**
 * The panel of a security test: the top panel, the setup and the transaction log, each made by the
 * security view factory. It is the security test's desktop panel.
 */
public class SecurityTestDesktopPanel extends ModelItemDesktopPanel<SecurityTest> {
    private final ConnectedSecurityTest log;

    public SecurityTestDesktopPanel(SecurityTest securityTest, SecurityViewFactory viewFactory,
                                    SoapUIProViewFactory proViewFactory, SchemaVersionChecker versionChecker) {
        super(securityTest);
        log = viewFactory.createConnectedSecurityTestLog(securityTest);
        add(viewFactory.createSecureTopPanelView(new SecurityTestFacade(securityTest), securityTest), BorderLayout.NORTH);
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, viewFactory.createSecurityTestSetupView(securityTest), log), BorderLayout.CENTER);
    }

    @Override
    protected boolean release() {
        log.release();
        return true;
    }
}
