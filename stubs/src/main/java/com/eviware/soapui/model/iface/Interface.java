// Stand-in for the functional-test platform's API interface (no part holds the platform).
package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;

import java.util.List;

public interface Interface extends ModelItem {
    Project getProject();

    String getTechnicalId();

    String getInterfaceType();

    String[] getEndpoints();

    List<Operation> getOperationList();
}
