// Stand-in for the functional-test platform's generated config type of a dashboard tile (no part
// holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlObject;

public interface LoadResultFilterConfig extends XmlObject {
    boolean getAvg();

    void setAvg(boolean avg);

    boolean isSetAvg();

    boolean getDuration();

    void setDuration(boolean duration);

    boolean isSetDuration();

    boolean getFailures();

    void setFailures(boolean failures);

    boolean isSetFailures();

    ConfigFactory<LoadResultFilterConfig> Factory = new ConfigFactory<>(LoadResultFilterConfig.class);
}
