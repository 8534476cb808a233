// Stand-in for the functional-test platform's generated config type of a dashboard tile (no part
// holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlObject;

public interface TestCaseStatusTileSettingsConfig extends XmlObject {
    String getProject();

    void setProject(String project);

    boolean isSetProject();

    DashboardDateFilterConfig getMode();

    void setMode(DashboardDateFilterConfig mode);

    DashboardTestResultFilterConfig getFilter();

    void setFilter(DashboardTestResultFilterConfig filter);

    ConfigFactory<TestCaseStatusTileSettingsConfig> Factory = new ConfigFactory<>(TestCaseStatusTileSettingsConfig.class);
}
