package com.welvitro.ready.security.view.history;

import com.eviware.soapui.impl.wsdl.history.LatestRunsProvider;
import com.eviware.soapui.impl.wsdl.history.SecurityTestRun;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ui.SoapUIProViewFactory;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/**
 * Compares the latest run of a security test with its baseline run.
 */
public class CompareSecurityTestView extends JPanel {
    public CompareSecurityTestView(ModelItem owner, SoapUIProViewFactory proViewFactory, LatestRunsProvider runsProvider) {
        super(new BorderLayout());
        SecurityTestRun baseline = runsProvider.getBaselineRun(owner);
        SecurityTestRun latest = runsProvider.getLatestRun(owner);
        add(new JLabel(baseline == null || latest == null ? "No baseline run to compare with"
                : "Baseline " + baseline.getStatusByScan() + ", latest " + latest.getStatusByScan()), BorderLayout.NORTH);
    }
}
