// Stand-in for the functional-test platform's generated config type of a dashboard tile (no part
// holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlObject;

public interface ColumnListConfig extends XmlObject {
    String[] getColumnArray();

    String getColumnArray(int index);

    java.util.List<String> getColumnList();

    void setColumnArray(String[] columns);

    void setColumnArray(int index, String column);

    void addColumn(String column);

    ConfigFactory<ColumnListConfig> Factory = new ConfigFactory<>(ColumnListConfig.class);
}
