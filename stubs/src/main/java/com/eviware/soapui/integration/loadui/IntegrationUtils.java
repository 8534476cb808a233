// Stand-in for the functional-test platform's helpers of its link to the load testing program (no
// part holds the platform). The load program is the load module of this program.
package com.eviware.soapui.integration.loadui;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.module.ModuleType;

public class IntegrationUtils {
    /** Saves the project, asking for its file when it has none; false when it is not saved. */
    public static boolean forceSaveProject(WsdlProject project) {
        try {
            return project.save() == WsdlProject.SaveStatus.SUCCESS;
        } catch (Exception e) {
            UISupport.showErrorMessage("Failed to save project " + project.getName() + ": " + e.getMessage());
            return false;
        }
    }

    /** Shows the load module. */
    public static void bringLoadUIToFront() {
        UISupport.displayModule(ModuleType.LOADUI_NG.getId());
    }
}
