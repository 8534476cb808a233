// Plain stand-in for the functional-test platform's Test On Demand view, which runs a test case from
// a hosted service's remote locations (no part holds the platform, and the service is not rebuilt):
// it lists no location.
package com.eviware.soapui.impl.wsdl.panels.testcase;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class TestOnDemandPanel extends JPanel {
    private final DefaultListModel<String> locations = new DefaultListModel<>();
    private final JLabel status = new JLabel();

    public TestOnDemandPanel(WsdlTestCase testCase) {
        super(new BorderLayout());
        add(status, BorderLayout.NORTH);
        add(new JList<>(locations), BorderLayout.CENTER);
    }

    public void ensureBrowserIsInitialized() {
        status.setText("No Test On Demand service is available");
    }

    public void initializeLocationsCache() {
        locations.clear();
    }

    public void release() {
        locations.clear();
    }
}
