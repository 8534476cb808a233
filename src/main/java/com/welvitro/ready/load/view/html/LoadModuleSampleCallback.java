/*
 * Starter page JavaScript handler for sample projects: each public method imports one bundled
 * project by its resource path, using the inherited importSampleProject(String) and returning its
 * boolean result.
 */
package com.welvitro.ready.load.view.html;

import com.eviware.soapui.ui.AbstractSampleProjectImporter;

public class LoadModuleSampleCallback extends AbstractSampleProjectImporter {
    public static final String CALLBACK = "samples";

    public boolean importSampleProject() {
        return importSampleProject("Sample-Load-project.xml");
    }

    public boolean importBaseLineLoadTestProject() {
        return importSampleProject("Load/Baseline-Load-test-project.xml");
    }

    public boolean importFixedRateStrategyProject() {
        return importSampleProject("Load/Fixed-Rate-Strategy-project.xml");
    }

    public boolean importVariableLoadScriptedProject() {
        return importSampleProject("Load/Variable-Load-Scripted-project.xml");
    }
}
