// Stand-in for the functional-test platform's coverage view (no part holds the platform): a switch to
// count coverage and a table of the steps run.
package com.eviware.soapui.impl.coverage.panels;

import com.eviware.soapui.impl.coverage.ProjectCoverage;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class EnableableCoveragePanel extends JPanel {
    private final ProjectCoverage coverage;
    private final JCheckBox enabled = new JCheckBox("Enable coverage", true);
    private final DefaultTableModel table = new DefaultTableModel(new Object[]{"TestStep", "Runs"}, 0);

    public EnableableCoveragePanel(ProjectCoverage coverage, boolean testCaseLevel, String helpUrl) {
        super(new BorderLayout());
        this.coverage = coverage;
        add(enabled, BorderLayout.NORTH);
    }

    public void showAssertionTable() {
        add(new JScrollPane(new JTable(table)), BorderLayout.CENTER);
    }

    public boolean isCoverageEnabled() {
        return enabled.isSelected();
    }

    public void update() {
        table.setRowCount(0);
        coverage.getRunsByStep().forEach((step, runs) -> table.addRow(new Object[]{step, runs}));
    }

    public void release() {
        table.setRowCount(0);
    }
}
