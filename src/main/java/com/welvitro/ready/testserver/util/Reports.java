/*
 * Builds report objects for test runnables and trims the global sub-report registry.
 * createModelItemReport picks the report class that matches the runnable's concrete kind, while
 * removeUnwantedSubReportTypes removes the JUnit-style and Allure sub-report factories by name
 * from SubReportFactoryRegistry, a change that stays in effect for the registry afterwards.
 */
package com.welvitro.ready.testserver.util;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestCasePro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuitePro;
import com.eviware.soapui.model.testsuite.TestRunnable;
import com.eviware.soapui.reporting.ModelItemReport;
import com.eviware.soapui.reporting.SubReportFactoryRegistry;
import com.eviware.soapui.reporting.reports.project.WsdlProjectReport;
import com.eviware.soapui.reporting.reports.security.SecurityTestCaseReport;
import com.eviware.soapui.reporting.reports.testcase.WsdlTestCaseReport;
import com.eviware.soapui.reporting.reports.testsuite.WsdlTestSuiteReport;
import com.eviware.soapui.security.ProSecurityTest;

import java.util.Arrays;

public final class Reports {
    private Reports(){}

    public static ModelItemReport createModelItemReport(TestRunnable item) {
        if (item instanceof WsdlProjectPro){
            return new WsdlProjectReport((WsdlProjectPro) item);
        } else if (item instanceof WsdlTestSuitePro){
            return new WsdlTestSuiteReport((WsdlTestSuitePro) item);
        } else if (item instanceof WsdlTestCasePro){
            return new WsdlTestCaseReport((WsdlTestCasePro) item);
        } else if (item instanceof ProSecurityTest) {
            return new SecurityTestCaseReport((ProSecurityTest) item);
        } else {
            // Any other runnable type is rejected here; a null item also reaches this branch and
            // fails with a NullPointerException from getClass.
            throw new IllegalArgumentException("Cannot generate report for a " + item.getClass().getName());
        }
    }

    public static void removeUnwantedSubReportTypes() {
        // Each name is first resolved to its registered factory, because removeFactory takes the
        // factory object rather than its name.
        Arrays.asList("JUnit-Style SecurityTest Results",
                "JUnit-Style Project Results",
                "JUnit-Style TestSuite Results",
                "JUnit-Style TestCase Results",
                "Allure Project Results",
                "Allure Test Suite Results",
                "Allure Test Case Results")
                .stream()
                .map(SubReportFactoryRegistry::getFactory)
                .forEach(SubReportFactoryRegistry::removeFactory);
    }
}
