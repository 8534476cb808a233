// Stand-in for the functional-test platform's view of the authorization profiles (no part holds the
// platform): one row a profile, with its type and user name.
package com.eviware.soapui.impl.AuthRepository.Impl;

import com.eviware.soapui.impl.AuthRepository.AuthRepository;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;

public class AuthRepositoryPanel extends JPanel {
    private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Profile", "Type", "Username"}, 0);
    private final JTable table = new JTable(model);

    public AuthRepositoryPanel(AuthRepository authRepository) {
        super(new BorderLayout());
        for (Element entry : authRepository.getEntries()) {
            model.addRow(new Object[]{entry.getAttribute("name"), entry.getAttribute("type"), entry.getAttribute("username")});
        }
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void selectProfile(String name) {
        for (int row = 0; row < model.getRowCount(); row++) {
            if (name.equals(model.getValueAt(row, 0))) {
                table.setRowSelectionInterval(row, row);
            }
        }
    }
}
