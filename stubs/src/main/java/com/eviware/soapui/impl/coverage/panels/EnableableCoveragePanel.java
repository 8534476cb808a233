// Stand-in for the functional-test platform's coverage view that can be switched off (no part holds
// the platform).
package com.eviware.soapui.impl.coverage.panels;

import com.eviware.soapui.impl.coverage.ProjectCoverage;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

public class EnableableCoveragePanel extends CoveragePanel {
    private final JCheckBox enabled = new JCheckBox("Enable coverage", true);

    public EnableableCoveragePanel(ProjectCoverage coverage, boolean testCaseLevel, String helpUrl) {
        super(coverage);
        add(enabled, BorderLayout.NORTH);
    }

    public boolean isCoverageEnabled() {
        return enabled.isSelected();
    }
}
