// Stand-in for the functional-test platform's panel builder of projects (no part holds the
// platform): the desktop panel of a Pro project is its test suites tab, where the project runs.
package com.eviware.soapui.impl.wsdl.panels.project;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.history.LatestRunsProvider;
import com.eviware.soapui.tools.history.TestRunDiffTool;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.db.init.SchemaVersionChecker;

public class WsdlProjectPanelBuilder extends EmptyPanelBuilder<WsdlProjectPro> {
    private final ReadyApiEventBus eventBus;
    private final LatestRunsProvider latestRunsProvider;
    private final TestRunDiffTool diffTool;
    private final SchemaVersionChecker schemaVersionChecker;

    @Inject
    public WsdlProjectPanelBuilder(ReadyApiEventBus eventBus, LatestRunsProvider latestRunsProvider, TestRunDiffTool diffTool,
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
    public DesktopPanel buildDesktopPanel(WsdlProjectPro project) {
        return new ProWsdlProjectTestSuitesTabPanel(project, eventBus, diffTool, latestRunsProvider, schemaVersionChecker);
    }
}
