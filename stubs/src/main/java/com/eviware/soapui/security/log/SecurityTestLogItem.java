// Stand-in for the functional-test platform's entry of a security test's log (no part holds the platform).
package com.eviware.soapui.security.log;

import com.eviware.soapui.security.result.SecurityResult;

import javax.swing.ImageIcon;

public class SecurityTestLogItem {
    public enum LogItemType {
        STEP, SCAN, REQUEST
    }

    private final LogItemType type;
    private final String name;
    private final ImageIcon icon;
    private final SecurityResult result;
    private final int index;

    public SecurityTestLogItem(LogItemType type, String name, ImageIcon icon, SecurityResult result, int index) {
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.result = result;
        this.index = index;
    }

    public LogItemType getType() {
        return type;
    }

    public SecurityResult getResult() {
        return result;
    }

    @Override
    public String toString() {
        return type + " " + index + " [" + name + "] " + result.getStatus();
    }
}
