package com.welvitro.ready.apis;

import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.ui.NavigatorStyle;

/**
 * The APIs module's screen: the classic module panel over the workspace's projects.
 */
public class ApisModuleGui extends ClassicModuleGui {
    public ApisModuleGui() {
        super(ApisModule.MODULE_LABEL, null);
    }

    @Override
    protected NavigatorStyle getNavigatorStyle() {
        return NavigatorStyle.PROJECTS_ONLY;
    }

    @Override
    protected String getModuleId() {
        return ApisModule.ID;
    }
}
