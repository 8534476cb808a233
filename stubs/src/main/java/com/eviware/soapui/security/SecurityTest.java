// Stand-in for the functional-test platform's security test: a test case whose steps get security
// scans (no part holds the platform). Its test case keeps it as a "securityTest" element (attribute
// name); scans are named per step, and no scan engine stands behind them.
package com.eviware.soapui.security;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.security.SecurityScan;
import com.eviware.soapui.model.testsuite.TestStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SecurityTest extends AbstractWsdlModelItem<ModelItemConfig> {
    private final Map<String, List<SecurityScan>> scansByStepId = new LinkedHashMap<>();
    private final List<SecurityTestRunListener> runListeners = new CopyOnWriteArrayList<>();
    private SecurityTestRunner runner;

    public SecurityTest(WsdlTestCase testCase, ModelItemConfig config) {
        super(config, testCase, "/security_test.png");
    }

    public WsdlTestCase getTestCase() {
        return (WsdlTestCase) getParent();
    }

    public SecurityTestRunner getRunner() {
        return runner;
    }

    public String[] getAvailableSecurityScans(TestStep testStep) {
        return new String[0];
    }

    public String addNewSecurityScan(TestStep testStep, String securityScanName) {
        scansByStepId.computeIfAbsent(testStep.getId(), id -> new ArrayList<>()).add(new SecurityScan(securityScanName));
        return securityScanName;
    }

    public List<SecurityScan> getEnabledTestStepSecurityScans(String testStepId) {
        return scansByStepId.getOrDefault(testStepId, Collections.emptyList());
    }

    public void addSecurityTestRunListener(SecurityTestRunListener listener) {
        runListeners.add(listener);
    }

    public void removeSecurityTestRunListener(SecurityTestRunListener listener) {
        runListeners.remove(listener);
    }

    public List<SecurityTestRunListener> getSecurityTestRunListeners() {
        return runListeners;
    }
}
