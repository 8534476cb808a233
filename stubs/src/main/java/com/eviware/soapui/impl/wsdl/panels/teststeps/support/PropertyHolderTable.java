// Stand-in for the functional-test platform's table of a property holder's properties: names and
// editable values (no part holds the platform).
package com.eviware.soapui.impl.wsdl.panels.teststeps.support;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.environment.EnvironmentListener;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.support.ProjectListenerAdapter;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class PropertyHolderTable extends JPanel {
    private final TestPropertyHolder holder;
    private final PropertiesModel propertiesModel = new PropertiesModel();
    private EnvironmentListener environmentListener;
    private final ProjectListener projectListener = new ProjectListenerAdapter() {
        @Override
        public void afterLoad(Project project) {
            propertiesModel.fireTableDataChanged();
        }
    };

    public PropertyHolderTable(TestPropertyHolder holder) {
        super(new BorderLayout());
        this.holder = holder;
        add(new JScrollPane(new JTable(propertiesModel)), BorderLayout.CENTER);
    }

    public AbstractTableModel getPropertiesModel() {
        return propertiesModel;
    }

    public void setEnvironmentListener(EnvironmentListener environmentListener) {
        this.environmentListener = environmentListener;
    }

    public ProjectListener getProjectListener() {
        return projectListener;
    }

    /** Stops listening to the project that the table shows. */
    public void release() {
        if (holder instanceof WsdlProject) {
            WsdlProject project = (WsdlProject) holder;
            project.removeProjectListener(projectListener);
            if (environmentListener != null) {
                project.removeEnvironmentListener(environmentListener);
            }
        }
    }

    private class PropertiesModel extends AbstractTableModel {
        public int getRowCount() {
            return holder.getPropertyCount();
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Value";
        }

        public Object getValueAt(int row, int column) {
            String name = holder.getPropertyNames()[row];
            return column == 0 ? name : holder.getPropertyValue(name);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            holder.setPropertyValue(holder.getPropertyNames()[row], String.valueOf(value));
            fireTableCellUpdated(row, column);
        }
    }
}
