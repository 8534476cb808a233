// Stand-in for the functional-test platform's generated config type of a dashboard tile (no part
// holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlObject;

public interface SearchSettingsConfig extends XmlObject {
    String getSearchString();

    void setSearchString(String searchString);

    String getSearchType();

    void setSearchType(String searchType);

    ConfigFactory<SearchSettingsConfig> Factory = new ConfigFactory<>(SearchSettingsConfig.class);
}
