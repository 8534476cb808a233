/*
 * Imports bundled sample projects. Each method passes one resource path and FunctionalModule.ID to
 * the inherited importSampleProject and returns its boolean result unchanged.
 */
package com.welvitro.ready.functional.view.starterpage;

import com.eviware.soapui.ui.AbstractSampleProjectImporter;
import com.welvitro.ready.functional.FunctionalModule;

public class FunctionalModuleSampleCallback extends AbstractSampleProjectImporter {
    public static final String CALLBACK = "samples";

    public boolean importRestSampleProject() {
        return importSampleProject("REST-Sample-Project-readyapi-project.xml", FunctionalModule.ID);
    }

    public boolean importLoadUISampleProject() {
        // This path sits in a "load/" subfolder, unlike the other samples, but it is still
        // imported under the functional module's ID.
        return importSampleProject("load/LoadUI-Sample-Project-readyapi-project.xml", FunctionalModule.ID);
    }

    public boolean importUsingVirtualizedServicesSampleProject() {
        return importSampleProject("VirtualServices-readyapi-project.xml", FunctionalModule.ID);
    }

    public boolean importOauth2SampleProject() {
        return importSampleProject("Sample-Authentication-project.xml", FunctionalModule.ID);
    }

    public boolean importDataDrivenSampleProject() {
        return importSampleProject("Sample-Data-driven-project.xml", FunctionalModule.ID);
    }
}
