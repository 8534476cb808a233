// Stand-in for the functional-test platform's generated config type of a dashboard tile (no part
// holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlObject;

public interface SecureTileSettingsConfig extends XmlObject {
    String getProject();

    void setProject(String project);

    boolean isSetProject();

    String getScan();

    void setScan(String scan);

    boolean isSetScan();

    DashboardDateFilterConfig getMode();

    void setMode(DashboardDateFilterConfig mode);

    DashboardDateFilterConfig addNewMode();

    SecureTileResultFilterConfig getFilter();

    boolean isSetFilter();

    void setFilter(SecureTileResultFilterConfig filter);

    ConfigFactory<SecureTileSettingsConfig> Factory = new ConfigFactory<>(SecureTileSettingsConfig.class);
}
