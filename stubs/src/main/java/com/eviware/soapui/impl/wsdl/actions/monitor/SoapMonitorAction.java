// Plain stand-in for the functional-test platform's HTTP monitor of a project, a proxy or tunnel
// that records the traffic of other programs (no part holds the platform; the monitor is not
// rebuilt): it tells that the monitor is not part of this program.
package com.eviware.soapui.impl.wsdl.actions.monitor;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class SoapMonitorAction extends AbstractSoapUIAction<WsdlProject> {
    public SoapMonitorAction() {
        super("Launch HTTP Monitor", "Launches a new HTTP traffic monitor for this project");
    }

    public void perform(WsdlProject project, Object param) {
        UISupport.showInfoMessage("The HTTP monitor is not part of this program.", getName());
    }
}
