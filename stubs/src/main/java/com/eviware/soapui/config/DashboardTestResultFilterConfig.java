// Stand-in for the functional-test platform's generated config type of a dashboard tile (no part
// holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlObject;

public interface DashboardTestResultFilterConfig extends XmlObject {
    boolean getPassed();

    void setPassed(boolean passed);

    boolean isSetPassed();

    boolean getFailed();

    void setFailed(boolean failed);

    boolean isSetFailed();

    boolean getUnknown();

    void setUnknown(boolean unknown);

    boolean isSetUnknown();

    ConfigFactory<DashboardTestResultFilterConfig> Factory = new ConfigFactory<>(DashboardTestResultFilterConfig.class);
}
