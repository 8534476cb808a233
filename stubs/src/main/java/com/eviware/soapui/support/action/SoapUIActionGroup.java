// Stand-in for the functional-test platform's action group (no part holds the platform).
package com.eviware.soapui.support.action;

import com.eviware.soapui.model.ModelItem;

import java.util.List;

public interface SoapUIActionGroup<T extends ModelItem> {
    String getId();

    String getName();

    List<SoapUIActionMapping> getActionMappings(T modelItem);

    void addMapping(SoapUIActionMapping mapping);
}
