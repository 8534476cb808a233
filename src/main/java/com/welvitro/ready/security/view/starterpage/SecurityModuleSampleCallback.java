package com.welvitro.ready.security.view.starterpage;

import com.eviware.soapui.ui.AbstractSampleProjectImporter;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.welvitro.ready.security.SecurityModule;

/**
 * The security starter page's sample: imports the security sample project into the module.
 */
@JsAccessible
public class SecurityModuleSampleCallback extends AbstractSampleProjectImporter {
    public boolean importSecuritySampleProject() {
        return importSampleProject("Security-Sample-project.xml", SecurityModule.ID);
    }
}
