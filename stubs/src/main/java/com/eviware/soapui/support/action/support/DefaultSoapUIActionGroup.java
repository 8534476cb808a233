// Stand-in for the functional-test platform's default action group: the mappings added to it, in order
// (no part holds the platform).
package com.eviware.soapui.support.action.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.SoapUIActionGroup;
import com.eviware.soapui.support.action.SoapUIActionMapping;

import java.util.ArrayList;
import java.util.List;

public class DefaultSoapUIActionGroup<T extends ModelItem> implements SoapUIActionGroup<T> {
    private final String id;
    private final String name;
    private final List<SoapUIActionMapping> mappings = new ArrayList<>();

    public DefaultSoapUIActionGroup(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SoapUIActionMapping> getActionMappings(T modelItem) {
        return new ArrayList<>(mappings);
    }

    public void addMapping(SoapUIActionMapping mapping) {
        mappings.add(mapping);
    }
}
