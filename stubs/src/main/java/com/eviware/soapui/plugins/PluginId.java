// Stand-in for the functional-test platform's plug-in id: group and name (no part holds the platform).
package com.eviware.soapui.plugins;

import java.util.Objects;

public class PluginId {
    private final String groupId;
    private final String name;

    public PluginId(String groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PluginId && Objects.equals(groupId, ((PluginId) other).groupId)
                && Objects.equals(name, ((PluginId) other).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, name);
    }
}
