// Stand-in for the functional-test platform's view of which authorization profile each request of a
// project uses (no part holds the platform): one row an HTTP request step, with the profile named by
// its "authProfile" attribute.
package com.eviware.soapui.impl.AuthRepository.Impl;

import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.teststeps.AbstractHttpTestRequestStep;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class AuthManagerPanel extends JPanel {
    public interface AuthManagerPanelEventListener {
        void onDiscoverProfile(String profileName);
    }

    private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Request", "Profile"}, 0);
    private final JTable table = new JTable(model);

    public AuthManagerPanel(AuthRepository authRepository, AuthManagerPanelEventListener listener) {
        super(new BorderLayout());
        for (WsdlTestSuite testSuite : authRepository.getProject().getTestSuiteList()) {
            for (TestCase testCase : testSuite.getTestCaseList()) {
                for (TestStep testStep : testCase.getTestStepList()) {
                    if (testStep instanceof AbstractHttpTestRequestStep) {
                        String profile = ((AbstractHttpTestRequestStep) testStep).getConfig().getDomNode().getAttribute("authProfile");
                        model.addRow(new Object[]{testStep.getName(), profile});
                    }
                }
            }
        }
        table.getSelectionModel().addListSelectionListener(e -> {
            int row = table.getSelectedRow();
            String profile = row < 0 ? "" : (String) model.getValueAt(row, 1);
            if (!profile.isEmpty() && authRepository.getEntry(profile) != null) {
                listener.onDiscoverProfile(profile);
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void selectHolder(String holderName, boolean scrollTo) {
        for (int row = 0; row < model.getRowCount(); row++) {
            if (holderName.equals(model.getValueAt(row, 0))) {
                table.setRowSelectionInterval(row, row);
                if (scrollTo) {
                    table.scrollRectToVisible(table.getCellRect(row, 0, true));
                }
            }
        }
    }

    public void release() {
        model.setRowCount(0);
    }
}
