// Stand-in for the functional-test platform's coverage view (no part holds the platform): a table of
// the steps run, by name.
package com.eviware.soapui.impl.coverage.panels;

import com.eviware.soapui.impl.coverage.ProjectCoverage;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class CoveragePanel extends JPanel {
    private final ProjectCoverage coverage;
    private final DefaultTableModel table = new DefaultTableModel(new Object[]{"TestStep", "Runs"}, 0);

    public CoveragePanel(ProjectCoverage coverage) {
        super(new BorderLayout());
        this.coverage = coverage;
    }

    public void showAssertionTable() {
        add(new JScrollPane(new JTable(table)), BorderLayout.CENTER);
    }

    public void update() {
        table.setRowCount(0);
        coverage.getRunsByStep().forEach((step, runs) -> table.addRow(new Object[]{step, runs}));
    }

    public void release() {
        table.setRowCount(0);
    }
}
