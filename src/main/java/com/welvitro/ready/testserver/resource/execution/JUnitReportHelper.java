/*
 * Turns a TestJobReport into a JUnit XML string. toJUnitXml starts a Testsuites document with
 * job-level properties. For a security job it adds one testsuite per test case, each named
 * project.securityTest, whose testcases are step and scan pairs. For any other job it adds one
 * testsuite per suite, whose testcases are the test cases. Each testsuite owns a TestSuiteCounter
 * that the add*TestCase helpers increment, and its totals are written only after all its testcases
 * are added. Failure and message texts are small HTML fragments with entitized messages; the saved
 * document uses the junit namespace as default and is prefixed with an XML declaration.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.junit.FailureDocument;
import com.eviware.soapui.junit.Properties;
import com.eviware.soapui.junit.PropertiesDocument;
import com.eviware.soapui.junit.Property;
import com.eviware.soapui.junit.Testcase;
import com.eviware.soapui.junit.Testsuite;
import com.eviware.soapui.junit.Testsuites;
import com.eviware.soapui.junit.TestsuitesDocument;
import com.eviware.soapui.support.xml.XmlUtils;
import com.welvitro.ready.testserver.models.SecurityResultStatus;
import com.welvitro.ready.testserver.models.SecurityScan;
import com.welvitro.ready.testserver.models.SecurityScanRequestResults;
import com.welvitro.ready.testserver.models.TestCaseResultReport;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestJobSummary;
import com.welvitro.ready.testserver.models.TestStepResultReport;
import com.welvitro.ready.testserver.models.TestSuiteResultReport;

import java.io.IOException;
import java.io.StringWriter;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.xmlbeans.XmlOptions;

class JUnitReportHelper {

    private static final String failedStepsLabel = "Failed test steps";
    private static final String canceledTestCaseLabel = "Canceled test case";
    /**
     * Prepended to the serialized document by toJUnitXml.
     */
    private static final String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    String toJUnitXml(TestJobReport reportXmlObject) throws IOException {
        TestsuitesDocument junitReportDocument = TestsuitesDocument.Factory.newInstance();

        Testsuites testsuites = junitReportDocument.addNewTestsuites();
        testsuites.set(createPropertiesDocument(reportXmlObject));

        // Security jobs flatten suite boundaries: every test case of every suite becomes its own
        // testsuite, and all of them share one name.
        if (reportXmlObject.getJobType() == TestJobSummary.JobTypeEnum.SECURITY_TEST) {
            reportXmlObject.getTestSuiteResultReports()
                    .stream()
                    .flatMap(s -> s.getTestCaseResultReports().stream())
                    .forEach(case1 -> addSecurityTestSuite(buildSecurityTestSuiteName(reportXmlObject), case1, testsuites));
        } else {
            reportXmlObject.getTestSuiteResultReports().forEach(s -> addTestSuite(sanitizeName(reportXmlObject.getProjectName()), s, testsuites));
        }

        return xmlDeclaration + serializeDocument(junitReportDocument);
    }

    /**
     * Dots inside each part are replaced so the joining dot is the only one left; project "My.API"
     * with security test "Scan 1" gives "My_API.Scan 1".
     */
    private String buildSecurityTestSuiteName(TestJobReport reportXmlObject) {
        String projectName = sanitizeName(reportXmlObject.getProjectName());
        String securityTestName = sanitizeName(reportXmlObject.getExecutionParameters().getSecurityTestName());
        return projectName + '.' + securityTestName;
    }

    /**
     * Each step's scans become testcases of this testsuite. The error count is always 0. The time
     * is converted from milliseconds to seconds, so 2500 becomes "2.5".
     */
    private void addSecurityTestSuite(String securityTestSuiteName, TestCaseResultReport caseReport, Testsuites testSuites) {
        TestSuiteCounter testSuiteCounter = new TestSuiteCounter();
        Testsuite testSuite = testSuites.addNewTestsuite();
        testSuite.setName(securityTestSuiteName);

        StringBuilder systemErrorContent = new StringBuilder();
        for (TestStepResultReport stepReport : caseReport.getTestStepResultReports()) {
            for (SecurityScan scanReport : stepReport.getSecurityScans()) {
                addSecurityScanResults(testSuite, stepReport, scanReport, testSuiteCounter, systemErrorContent);
            }
        }

        testSuite.setTests(testSuiteCounter.getTestCount());
        testSuite.setFailures(testSuiteCounter.getFailureCount());
        testSuite.setErrors(0);
        // system-err is written only when some non-failing result had messages, so quiet suites
        // carry no such element.
        if (systemErrorContent.length() > 0) {
            testSuite.setSystemErr(systemErrorContent.toString());
        }
        if (caseReport.getTotalTestCaseTime() != null) {
            testSuite.setTime(String.valueOf(caseReport.getTotalTestCaseTime() / 1000.0));
        }
    }

    /**
     * A scan with no request results is skipped entirely, neither counted nor reported. Otherwise
     * a testcase named "step / checkType" fails when any result is FAIL or CANCELED, or when the
     * scan itself is CANCELED. A canceled scan without failing results gets a failure with empty
     * text. The label says "Canceled security scan" only when a request result was canceled, so a
     * cancel at scan level alone still reads "Failed security scan".
     */
    private void addSecurityScanResults(Testsuite testSuite, TestStepResultReport stepReport, SecurityScan securityScan,
                                        TestSuiteCounter testSuiteCounter, StringBuilder systemErrorContent) {
        if (CollectionUtils.isEmpty(securityScan.getSecurityScanRequestResults())) {
            return;
        }
        String name = stepReport.getTestStepName() + " / " + securityScan.getCheckType();
        Long time = securityScan.getTotalSecurityScanTime();

        List<SecurityScanRequestResults> failedResults = filterScanResults(securityScan, EnumSet.of(SecurityResultStatus.FAIL, SecurityResultStatus.CANCELED));
        // Messages of non-failing results go to system-err whether or not the scan counts as
        // failed.
        appendScanMessages(securityScan, name, systemErrorContent);

        if (!failedResults.isEmpty() || SecurityResultStatus.CANCELED.equals(securityScan.getStatus())) {
            StringBuilder failureContent = new StringBuilder();
            // Each failing result gets the heading "Canceled" when either the scan or that result
            // is canceled, and "Failed" otherwise.
            failedResults.forEach(r -> failureContent.append(formatScanResultHtml(r, scanResultLabel(securityScan.getStatus(), r))));

            String failureLabel = failedResults.stream().anyMatch(r -> SecurityResultStatus.CANCELED.equals(r.getStatus()))
                    ? "Canceled security scan" : "Failed security scan";

            addFailedTestCase(testSuite, name, time, failureLabel, failureContent.toString(), testSuiteCounter);
        } else {
            addPassedTestCase(testSuite, name, time, testSuiteCounter);
        }
    }

    /**
     * Takes every status except FAIL and CANCELED and drops results without messages. The heading
     * is the scan name plus " Warning" for WARNINGS, otherwise " Message", e.g. "Login / SQL
     * Injection Warning". A result with null status is in neither list, since
     * EnumSet.contains(null) is false.
     */
    private void appendScanMessages(SecurityScan securityScan, String name, StringBuilder systemErrorContent) {
        List<SecurityScanRequestResults> resultsWithMessages =
                filterScanResults(securityScan, EnumSet.complementOf(EnumSet.of(SecurityResultStatus.FAIL, SecurityResultStatus.CANCELED)));

        resultsWithMessages.stream()
                .filter(r -> CollectionUtils.isNotEmpty(r.getMessages()))
                .forEach(r -> systemErrorContent.append(
                        formatScanResultHtml(r, name + (r.getStatus() == SecurityResultStatus.WARNINGS ? " Warning" : " Message"))));
    }

    /**
     * Keeps the results whose status is in set, in their original order.
     */
    private List<SecurityScanRequestResults> filterScanResults(SecurityScan securityScan, EnumSet<SecurityResultStatus> set) {
        return securityScan.getSecurityScanRequestResults().stream()
                .filter(r -> set.contains(r.getStatus()))
                .collect(Collectors.toList());
    }

    private String formatScanResultHtml(SecurityScanRequestResults result, String label) {
        StringBuilder builder = new StringBuilder();
        builder.append("<h3><b>").append(label).append("</b></h3>");
        builder.append("\n");

        appendMessages(builder, result.getMessages());

        return builder.toString();
    }

    private String scanResultLabel(SecurityResultStatus securityScanStatus, SecurityScanRequestResults requestResults) {
        return SecurityResultStatus.CANCELED.equals(securityScanStatus) || SecurityResultStatus.CANCELED.equals(requestResults.getStatus())
                ? "Canceled" : "Failed";
    }

    /**
     * Each message is entitized, wrapped in pre and followed by hr, so characters such as < or &
     * in a message can't break the surrounding HTML; a null list adds nothing.
     */
    private void appendMessages(StringBuilder builder, List<String> messages) {
        if (messages != null) {
            for (String msg : messages) {
                builder.append("<pre>");
                builder.append(XmlUtils.entitize(msg));
                builder.append("</pre><hr/>");
                builder.append("\n");
            }
        }
    }

    /**
     * testjobId and status are always written, and status is dereferenced, so a null status
     * throws; jobType and message are added only when non-null.
     */
    private PropertiesDocument createPropertiesDocument(TestJobReport reportXmlObject) {
        PropertiesDocument propertiesDocument = PropertiesDocument.Factory.newInstance();
        Properties properties = propertiesDocument.addNewProperties();
        addProperty(properties, "testjobId", reportXmlObject.getTestjobId());
        addProperty(properties, "status", reportXmlObject.getStatus().name());
        if (reportXmlObject.getJobType() != null) {
            addProperty(properties, "jobType", reportXmlObject.getJobType().toString());
        }
        if (reportXmlObject.getMessage() != null) {
            addProperty(properties, "message", reportXmlObject.getMessage());
        }
        return propertiesDocument;
    }

    private void addProperty(Properties properties, String name, String value) {
        Property property = properties.addNewProperty();
        property.setName(name);
        property.setValue(value);
    }

    /**
     * The testsuite name is "project.suite" with any dots in the suite name replaced, and each
     * test case report becomes one testcase.
     */
    private void addTestSuite(String projectName, TestSuiteResultReport suiteReport, Testsuites testsuites) {
        TestSuiteCounter testSuiteCounter = new TestSuiteCounter();
        Testsuite testSuite = testsuites.addNewTestsuite();
        testSuite.setName(projectName + '.' + sanitizeName(suiteReport.getTestSuiteName()));

        suiteReport.getTestCaseResultReports()
                .forEach(report -> addTestCase(testSuite, report, testSuiteCounter));
        testSuite.setTests(testSuiteCounter.getTestCount());
        testSuite.setFailures(testSuiteCounter.getFailureCount());
        testSuite.setErrors(0);
        if (suiteReport.getTotalTestSuiteTime() != null) {
            testSuite.setTime(String.valueOf(suiteReport.getTotalTestSuiteTime() / 1000.0));
        }
    }

    /**
     * A case fails when any step's assertion status is neither PASS nor UNKNOWN, which includes a
     * null status. The label is "Canceled test case" if any failing step is CANCELED, and "Failed
     * test steps" otherwise.
     */
    private void addTestCase(Testsuite testSuite, TestCaseResultReport sr, TestSuiteCounter stats) {
        String name = sr.getTestCaseName();
        Long time = sr.getTotalTestCaseTime();

        List<TestStepResultReport> failedConditionTestSteps = sr.getTestStepResultReports().stream()
                .filter(c -> !TestStepResultReport.AssertionStatusEnum.PASS.equals(c.getAssertionStatus())
                        && !TestStepResultReport.AssertionStatusEnum.UNKNOWN.equals(c.getAssertionStatus()))
                .collect(Collectors.toList());

        if (failedConditionTestSteps.isEmpty()) {
            addPassedTestCase(testSuite, name, time, stats);
        } else {
            StringBuilder failureContent = new StringBuilder();
            failedConditionTestSteps.forEach(tsr -> failureContent.append(formatStepFailureHtml(tsr)));

            String label = failedConditionTestSteps.stream()
                    .anyMatch(r -> TestStepResultReport.AssertionStatusEnum.CANCELED.equals(r.getAssertionStatus()))
                    ? canceledTestCaseLabel : failedStepsLabel;

            addFailedTestCase(testSuite, name, time, label, failureContent.toString(), stats);
        }
    }

    private String serializeDocument(TestsuitesDocument report) throws IOException {
        StringWriter stringWriter = new StringWriter();
        report.save(stringWriter, createXmlOptions());
        return stringWriter.toString();
    }

    /**
     * Maps the empty prefix to the junit namespace so elements are written unprefixed under a
     * default namespace.
     */
    private XmlOptions createXmlOptions() {
        return new XmlOptions()
                .setSaveOuter()
                .setCharacterEncoding("utf-8")
                .setUseDefaultNamespace()
                .setSaveImplicitNamespaces(createNamespaceMap());
    }

    private Map<String, String> createNamespaceMap() {
        Map<String, String> namespaces = new HashMap<>();
        namespaces.put("", "http://eviware.com/soapui/junit");
        return namespaces;
    }

    private String formatStepFailureHtml(TestStepResultReport r) {
        String label = TestStepResultReport.AssertionStatusEnum.CANCELED.equals(r.getAssertionStatus()) ? "Canceled" : "Failed";
        StringBuilder builder = new StringBuilder();
        builder.append("<h3><b>").append(r.getTestStepName()).append(" ").append(label).append("</b></h3>");
        builder.append("\n");

        appendMessages(builder, r.getMessages());

        return builder.toString();
    }

    /**
     * Replaces every dot with an underscore, e.g. "v1.2" becomes "v1_2"; a null name throws
     * NullPointerException.
     */
    private String sanitizeName(String name) {
        return name.replace(".", "_");
    }

    /**
     * The same label goes into both type and message, and a failure raises both the failure count
     * and the test count.
     */
    private void addFailedTestCase(Testsuite testSuite, String name, Long time, String failureTypeAndMessage, String failureText, TestSuiteCounter counter) {
        Testcase testcase1 = testSuite.addNewTestcase();
        testcase1.setName(name);
        if (time != null) {
            testcase1.setTime(String.valueOf(time / 1000.0));
        }
        FailureDocument.Failure failedCondition = testcase1.addNewFailure();
        failedCondition.setType(failureTypeAndMessage);
        failedCondition.setMessage(failureTypeAndMessage);
        failedCondition.setStringValue(failureText);

        counter.incrementFailures();
        counter.incrementTests();
    }

    private void addPassedTestCase(Testsuite testSuite, String name, Long time, TestSuiteCounter counter) {
        Testcase passedTestCase = testSuite.addNewTestcase();
        passedTestCase.setName(name);
        if (time != null) {
            passedTestCase.setTime(String.valueOf(time / 1000.0));
        }
        counter.incrementTests();
    }

    /**
     * A new counter is created for each testsuite, so totals never carry over between suites.
     */
    static class TestSuiteCounter {

        int testCount = 0;
        int failureCount = 0;

        void incrementTests() {
            testCount++;
        }

        void incrementFailures() {
            failureCount++;
        }

        int getTestCount() {
            return testCount;
        }

        int getFailureCount() {
            return failureCount;
        }
    }
}
