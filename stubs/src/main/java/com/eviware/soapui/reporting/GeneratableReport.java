// Stand-in for the functional-test platform's report that a report engine generates (no part holds the platform).
package com.eviware.soapui.reporting;

import com.eviware.soapui.model.settings.Settings;

import javax.swing.JComponent;

public interface GeneratableReport {
    String getName();

    String generate(Settings settings) throws Exception;

    String[] generate(Settings settings, String[] formats, String exportPath) throws Exception;

    JComponent getConfigurationComponent(Settings settings);

    void openInBrowser(String url);

    void release();
}
