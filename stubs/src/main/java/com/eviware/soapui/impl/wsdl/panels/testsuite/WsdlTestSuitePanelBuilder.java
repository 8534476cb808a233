// Stand-in for the functional-test platform's panel builder of test suites (no part holds the
// platform): the desktop panel of a test suite is the Pro test suite editor.
package com.eviware.soapui.impl.wsdl.panels.testsuite;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.history.LatestRunsProvider;
import com.eviware.soapui.tools.history.TestRunDiffTool;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.db.init.SchemaVersionChecker;

public class WsdlTestSuitePanelBuilder extends EmptyPanelBuilder<WsdlTestSuite> {
    private final ReadyApiEventBus eventBus;
    private final LatestRunsProvider latestRunsProvider;
    private final TestRunDiffTool diffTool;
    private final SchemaVersionChecker schemaVersionChecker;

    @Inject
    public WsdlTestSuitePanelBuilder(ReadyApiEventBus eventBus, LatestRunsProvider latestRunsProvider, TestRunDiffTool diffTool,
                                     SchemaVersionChecker schemaVersionChecker) {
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
    public DesktopPanel buildDesktopPanel(WsdlTestSuite testSuite) {
        return new ProWsdlTestSuiteDesktopPanel(testSuite, eventBus, latestRunsProvider, diffTool, schemaVersionChecker);
    }
}
