// Stand-in for the functional-test platform's generated config type of a dashboard tile (no part
// holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlObject;

public interface DashboardTileConfig extends XmlObject {
    String getTileId();

    void setTileId(String tileId);

    String getTileType();

    void setTileType(String tileType);

    XmlObject getSettings();

    void setSettings(XmlObject settings);

    ConfigFactory<DashboardTileConfig> Factory = new ConfigFactory<>(DashboardTileConfig.class);
}
