// Stand-in for the functional-test platform's grid data source: rows typed into the step (<row>
// elements of tab-separated values) (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class GridDataSource extends DataSource {
    public static final String TYPE = "Grid";

    public GridDataSource(WsdlDataSourceTestStep step, Element config) {
        super(step, config);
    }

    public String getType() {
        return TYPE;
    }

    /** The grid as a table: setting a cell beyond the last row adds rows. */
    public GridTableModel getGridModel() {
        return new GridTableModel();
    }

    public class GridTableModel extends javax.swing.table.AbstractTableModel {
        private List<String[]> rows() {
            return readRows(null);
        }

        public int getRowCount() {
            return rows().size();
        }

        public int getColumnCount() {
            return getStep().getPropertyCount();
        }

        public Object getValueAt(int row, int column) {
            String[] values = rows().get(row);
            return column < values.length ? values[column] : "";
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            NodeList nodes = getConfig().getElementsByTagName("row");
            while (nodes.getLength() <= row) {
                addRow(new String[getColumnCount()]);
                nodes = getConfig().getElementsByTagName("row");
            }
            String[] values = nodes.item(row).getTextContent().split("\t", -1);
            if (values.length <= column) {
                values = java.util.Arrays.copyOf(values, column + 1);
            }
            values[column] = value == null ? "" : value.toString();
            for (int i = 0; i < values.length; i++) {
                values[i] = values[i] == null ? "" : values[i];
            }
            nodes.item(row).setTextContent(String.join("\t", values));
            fireTableCellUpdated(row, column);
        }
    }

    public void addRow(String... values) {
        Element row = (Element) getConfig().appendChild(getConfig().getOwnerDocument().createElement("row"));
        String[] cells = values.clone();
        for (int i = 0; i < cells.length; i++) {
            cells[i] = cells[i] == null ? "" : cells[i];
        }
        row.setTextContent(String.join("\t", cells));
    }

    public List<String[]> readRows(PropertyExpansionContext context) {
        List<String[]> rows = new ArrayList<>();
        NodeList nodes = getConfig().getElementsByTagName("row");
        for (int i = 0; i < nodes.getLength(); i++) {
            rows.add(nodes.item(i).getTextContent().split("\t", -1));
        }
        return rows;
    }
}
