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

    public void addRow(String... values) {
        Element row = (Element) getConfig().appendChild(getConfig().getOwnerDocument().createElement("row"));
        row.setTextContent(String.join("\t", values));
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
