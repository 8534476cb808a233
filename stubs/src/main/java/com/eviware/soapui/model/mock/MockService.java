// Stand-in for the functional-test platform's mock service (no part holds the platform).
package com.eviware.soapui.model.mock;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.project.Project;

import java.util.Set;

public interface MockService extends ModelItem {
    Project getProject();

    int getPort();

    String getPath();

    Set<? extends Interface> getUsedInterfaces();
}
