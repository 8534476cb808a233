// Stand-in for the functional-test platform's mapping of an action into a group (no part holds the platform).
package com.eviware.soapui.support.action;

public class SoapUIActionMapping {
    private final String actionId;
    private final String name;
    private final String description;
    private final String keyStroke;
    private final String iconPath;
    private final Object param;

    public SoapUIActionMapping(String actionId, String name, String description, String keyStroke, String iconPath, Object param) {
        this.actionId = actionId;
        this.name = name;
        this.description = description;
        this.keyStroke = keyStroke;
        this.iconPath = iconPath;
        this.param = param;
    }

    public String getActionId() {
        return actionId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getKeyStroke() {
        return keyStroke;
    }

    public String getIconPath() {
        return iconPath;
    }

    public Object getParam() {
        return param;
    }
}
