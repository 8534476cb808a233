// Stand-in for the functional-test platform's plug-in description (no part holds the platform).
package com.eviware.soapui.plugins;

public class PluginInfo {
    private final PluginId id;
    private final String version;

    public PluginInfo(PluginId id, String version) {
        this.id = id;
        this.version = version;
    }

    public PluginId getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }
}
