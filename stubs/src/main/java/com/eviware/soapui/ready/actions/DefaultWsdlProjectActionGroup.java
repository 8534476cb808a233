// Stand-in for the functional-test platform's action group of projects (no part holds the platform).
package com.eviware.soapui.ready.actions;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

public class DefaultWsdlProjectActionGroup extends DefaultSoapUIActionGroup<WsdlProject> {
    public DefaultWsdlProjectActionGroup(String id, String name) {
        super(id, name);
    }
}
