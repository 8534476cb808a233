package com.welvitro.ready.core;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.support.action.SoapUIActionRegistry;

/**
 * Static access to the registries of the running program.
 */
public class Registries {
    public static SoapUIActionRegistry getActionRegistry() {
        return SoapUI.getActionRegistry();
    }
}
