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

    /** The grid as a table: column 0 numbers the rows, column n holds the step's nth property; setting a cell past the last row adds rows. */
    public GridTableModel getGridModel() {
        return new GridTableModel();
    }

    public class GridTableModel extends javax.swing.table.AbstractTableModel {
        public int getRowCount() {
            return getConfig().getElementsByTagName("row").getLength();
        }

        public int getColumnCount() {
            return getStep().getPropertyCount() + 1;
        }

        public Object getValueAt(int row, int column) {
            if (column == 0) {
                return row + 1;
            }
            String[] values = readRows(null).get(row);
            return column - 1 < values.length ? values[column - 1] : "";
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            while (getRowCount() <= row) {
                addRow();
            }
            Element element = (Element) getConfig().getElementsByTagName("row").item(row);
            String[] values = element.getTextContent().split("\t", -1);
            if (values.length < column) {
                String[] longer = new String[column];
                java.util.Arrays.fill(longer, "");
                System.arraycopy(values, 0, longer, 0, values.length);
                values = longer;
            }
            values[column - 1] = value == null ? "" : value.toString();
            element.setTextContent(String.join("\t", values));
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
