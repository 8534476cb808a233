package com.welvitro.ready.apis;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.ui.NavigatorStyle;

/**
 * The APIs module's screen: the classic module panel over the workspace's projects and their API
 * definitions.
 */
public class ApisModuleGui extends ClassicModuleGui {
    // Only its filter is used, which needs neither the event bus nor an inspector host.
    private final ApisContentProvider contentProvider = new ApisContentProvider(null, null);

    public ApisModuleGui() {
        super(ApisModule.MODULE_LABEL, null);
    }

    @Override
    public boolean accepts(ModelItem modelItem) {
        return modelItem instanceof Workspace || modelItem instanceof Project || contentProvider.accepts(modelItem);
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
