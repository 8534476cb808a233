// Stand-in for the functional-test platform's data sink that feeds a report: keeps the rows in
// memory (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasink;

import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class SubReportDataSink extends DataSink {
    public static final String TYPE = "SubReport";
    private final List<String[]> rows = new ArrayList<>();

    public SubReportDataSink(Element config) {
        super(config);
    }

    public String getType() {
        return TYPE;
    }

    public void writeRow(String[] names, String[] values, PropertyExpansionContext context) {
        rows.add(values);
    }

    public List<String[]> getRows() {
        return rows;
    }
}
