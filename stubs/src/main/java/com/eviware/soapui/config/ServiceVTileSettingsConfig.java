// Stand-in for the functional-test platform's generated config type of a dashboard tile (no part
// holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlObject;

public interface ServiceVTileSettingsConfig extends XmlObject {
    SearchSettingsConfig getSearchSettings();

    void setSearchSettings(SearchSettingsConfig searchSettings);

    boolean isSetSearchSettings();

    ColumnListConfig getTableSettings();

    boolean isSetTableSettings();

    ColumnListConfig addNewTableSettings();

    ConfigFactory<ServiceVTileSettingsConfig> Factory = new ConfigFactory<>(ServiceVTileSettingsConfig.class);
}
