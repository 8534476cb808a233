// Stand-in for the functional-test platform's generated config type of a dashboard tile (no part
// holds the platform); ConfigStandIn backs it.
package com.eviware.soapui.config;

import java.util.Calendar;

import org.apache.xmlbeans.XmlObject;

public interface DashboardDateFilterConfig extends XmlObject {
    void setToday(boolean today);

    void setYesterday(boolean yesterday);

    boolean isSetYesterday();

    void setLastWeek(boolean lastWeek);

    boolean isSetLastWeek();

    void setLastMonth(boolean lastMonth);

    boolean isSetLastMonth();

    Custom getCustom();

    void setCustom(Custom custom);

    boolean isSetCustom();

    ConfigFactory<DashboardDateFilterConfig> Factory = new ConfigFactory<>(DashboardDateFilterConfig.class);

    interface Custom extends XmlObject {
        Calendar getStart();

        void setStart(Calendar start);

        Calendar getEnd();

        void setEnd(Calendar end);

        ConfigFactory<Custom> Factory = new ConfigFactory<>(Custom.class);
    }
}
