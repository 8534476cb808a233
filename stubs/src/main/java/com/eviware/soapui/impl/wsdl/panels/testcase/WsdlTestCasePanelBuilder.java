// Stand-in for the functional-test platform's panel builder of test cases (no part holds the
// platform): the desktop panel of a test case is the Pro test case editor, with the injected
// collaborators it takes.
package com.eviware.soapui.impl.wsdl.panels.testcase;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.impl.wsdl.history.LatestRunsProvider;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.tools.history.TestRunDiffTool;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.db.init.SchemaVersionChecker;
import com.welvitro.ready.license.LicenseManagerServiceFactory;

public class WsdlTestCasePanelBuilder extends EmptyPanelBuilder<WsdlTestCase> {
    private final LicenseManagerServiceFactory licenseManagerServiceFactory;
    private final ReadyApiEventBus eventBus;
    private final LatestRunsProvider latestRunsProvider;
    private final TestRunDiffTool diffTool;
    private final SchemaVersionChecker schemaVersionChecker;

    @Inject
    public WsdlTestCasePanelBuilder(LicenseManagerServiceFactory licenseManagerServiceFactory, ReadyApiEventBus eventBus,
                                    LatestRunsProvider latestRunsProvider, TestRunDiffTool diffTool, SchemaVersionChecker schemaVersionChecker) {
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
        this.eventBus = eventBus;
        this.latestRunsProvider = latestRunsProvider;
        this.diffTool = diffTool;
        this.schemaVersionChecker = schemaVersionChecker;
    }

    @Override
    public boolean hasDesktopPanel() {
        return true;
    }

    @Override
    public DesktopPanel buildDesktopPanel(WsdlTestCase testCase) {
        ProWsdlTestCaseDesktopPanel panel = new ProWsdlTestCaseDesktopPanel(testCase, licenseManagerServiceFactory, eventBus,
                latestRunsProvider, diffTool, schemaVersionChecker);
        panel.initialize();
        return panel;
    }
}
