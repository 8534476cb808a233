package com.welvitro.ready.ui.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;

/**
 * The import tab of the API hub (type "swaggerhub"), which refreshes its list each time it is made
 * active. Its hub importers are not built yet, so no dialog adds it.
 */
public abstract class SwaggerHubTab extends BaseTab {
    protected SwaggerHubTab(WsdlProject project, Class<?> settingSetClass, int index) {
        super(project, settingSetClass, index);
    }

    public abstract void updateSelectedTab();
}
