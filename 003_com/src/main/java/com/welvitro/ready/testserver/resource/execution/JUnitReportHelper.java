/*
 * Converts a finished test job report into a JUnit-style XML string built from the SoapUI junit
 * XmlBeans types. toXml creates one testsuites document and attaches the job-level properties. It
 * then adds one testsuite per suite report and one testcase per case report, and a per-suite
 * counter gathers the test and failure totals. A test case fails when any of its steps has an
 * assertion status other than PASS or UNKNOWN, and its failed steps are rendered as HTML text
 * inside the failure element.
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
import com.welvitro.ready.testserver.models.TestCaseResultReport;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestStepResultReport;
import com.welvitro.ready.testserver.models.TestSuiteResultReport;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.xmlbeans.XmlOptions;

class JUnitReportHelper {

  /**
   * These two strings serve as both the type and the message of a failure element; the canceled
   * text is chosen when any failed step was canceled.
   */
  private static final String failedStepsMessage = "Failed test steps";
  private static final String canceledTestCaseMessage = "Canceled test case";
  /**
   * toXml puts this declaration in front of the serialized document text.
   */
  private static final String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

  String toXml(TestJobReport jobReport) throws IOException {
    TestsuitesDocument testsuitesDocument = TestsuitesDocument.Factory.newInstance();
    Testsuites testsuites = testsuitesDocument.addNewTestsuites();
    testsuites.set(buildProperties(jobReport));
    // The project name is sanitized again for each suite and passed along as the name prefix for
    // every testsuite.
    jobReport.getTestSuiteResultReports().forEach(
        testSuiteResultReport -> addTestSuite(replaceDots(jobReport.getProjectName()), testSuiteResultReport, testsuites));
    return xmlDeclaration + serialize(testsuitesDocument);
  }

  private PropertiesDocument buildProperties(TestJobReport jobReport) {
    PropertiesDocument propertiesDocument = PropertiesDocument.Factory.newInstance();
    Properties properties = propertiesDocument.addNewProperties();
    // getStatus must not return null, because name() is called on it directly; the message
    // property is written only when a message exists.
    addProperty(properties, "testjobId", jobReport.getTestjobId());
    addProperty(properties, "status", jobReport.getStatus().name());
    if (jobReport.getMessage() != null) {
      addProperty(properties, "message", jobReport.getMessage());
    }
    return propertiesDocument;
  }

  private void addProperty(Properties properties, String name, String value) {
    Property property1 = properties.addNewProperty();
    property1.setName(name);
    property1.setValue(value);
  }

  private void addTestSuite(String projectName, TestSuiteResultReport testSuiteResultReport, Testsuites testsuites) {
    // A fresh counter for each suite keeps totals from carrying over from one suite to the next.
    TestSuiteCounter counter = new TestSuiteCounter();
    Testsuite testsuite = testsuites.addNewTestsuite();
    // Dots are replaced in both parts, so the only dot left separates project from suite, e.g.
    // "my.proj" and "Suite.A" give "my_proj.Suite_A".
    testsuite.setName(projectName + "." + replaceDots(testSuiteResultReport.getTestSuiteName()));
    testSuiteResultReport.getTestCaseResultReports().forEach(testCaseResultReport -> addTestCase(testsuite,
                                                                                                 testCaseResultReport,
                                                                                                 counter));
    testsuite.setTests(counter.getTests());
    testsuite.setFailures(counter.getFailures());
    // Errors are always reported as zero; every non-passing step counts toward failures instead.
    testsuite.setErrors(0);
    if (testSuiteResultReport.getTotalTestSuiteTime() != null) {
      // The time is taken as milliseconds and written in seconds, e.g. 1500 becomes "1.5"; the
      // attribute is left out when no time is known.
      testsuite.setTime(String.valueOf(testSuiteResultReport.getTotalTestSuiteTime() / 1000.0));
    }
  }

  private void addTestCase(Testsuite testsuite, TestCaseResultReport testCaseResultReport, TestSuiteCounter counter) {
    String testCaseName = testCaseResultReport.getTestCaseName();
    Long testCaseTime = testCaseResultReport.getTotalTestCaseTime();
    // A step with a null assertion status also passes this filter, because PASS.equals(null) is
    // false, so it counts as failed.
    List<TestStepResultReport> failedTestSteps = testCaseResultReport.getTestStepResultReports()
        .stream()
        .filter(testStepResultReport -> !TestStepResultReport.AssertionStatusEnum.PASS.equals(testStepResultReport.getAssertionStatus()) && !TestStepResultReport.AssertionStatusEnum.UNKNOWN.equals(
            testStepResultReport.getAssertionStatus()))
        .collect(Collectors.toList());
    if (failedTestSteps.isEmpty()) {
      addPassedTestCase(testsuite, testCaseName, testCaseTime, counter);
    } else {
      StringBuilder stringBuilder = new StringBuilder();
      failedTestSteps.forEach(testStepResultReport -> stringBuilder.append(buildStepHtml(testStepResultReport)));
      // A single canceled step among the failures is enough to mark the whole test case as
      // canceled.
      boolean isCanceledTestCase = failedTestSteps.stream().anyMatch(testStepResultReport -> TestStepResultReport.AssertionStatusEnum.CANCELED.equals(
          testStepResultReport.getAssertionStatus()));
      String failureMessage = isCanceledTestCase ? canceledTestCaseMessage : failedStepsMessage;
      addFailedTestCase(testsuite, testCaseName, testCaseTime, failureMessage, stringBuilder.toString(), counter);
    }

  }

  private String serialize(TestsuitesDocument testsuitesDocument) throws IOException {
    StringWriter stringWriter = new StringWriter();
    // The document is written into an in-memory writer, so the IOException declared by save is
    // passed up through toXml.
    testsuitesDocument.save(stringWriter, createSaveOptions());
    return stringWriter.toString();
  }

  private XmlOptions createSaveOptions() {
    return new XmlOptions()
        .setSaveOuter()
        .setCharacterEncoding("utf-8")
        .setUseDefaultNamespace()
        .setSaveImplicitNamespaces(createNamespaceMap());
  }

  private Map<String, String> createNamespaceMap() {
    Map<String, String> namespaces = new HashMap<>();
    // Mapping the empty prefix to the junit namespace makes elements serialize without a prefix.
    namespaces.put("", "http://eviware.com/soapui/junit");
    return namespaces;
  }

  private String buildStepHtml(final TestStepResultReport testStepResultReport) {
    String htmlString;

    if (TestStepResultReport.AssertionStatusEnum.CANCELED.equals(testStepResultReport.getAssertionStatus())) {
      htmlString = "Canceled";
    } else {
      htmlString = "Failed";
    }

    StringBuilder sb = new StringBuilder();
    // The heading reads, e.g., "Login Failed" or "Login Canceled", with the step name and status
    // in bold.
    sb.append("<h3><b>").append(testStepResultReport.getTestStepName()).append(" ").append(htmlString).append("</b></h3>");
    sb.append("\n");
    // Each message is entitized and placed in its own pre block followed by a horizontal rule, so
    // an empty message list yields only the heading.
    for (String message : testStepResultReport.getMessages()) {
      sb.append("<pre>");
      sb.append(XmlUtils.entitize(message));
      sb.append("</pre><hr/>");
      sb.append("\n");
    }
    return sb.toString();
  }

  private String replaceDots(String projectName) {
    // Every dot is replaced, not only the first; a null name throws a NullPointerException.
    return projectName.replace(".", "_");
  }

  private void addFailedTestCase(final Testsuite testsuite, final String testCaseName, final Long testCaseTime,
                                 final String failureMessages,
                                 final String messageBody, final TestSuiteCounter counter) {
    Testcase testCase = testsuite.addNewTestcase();
    testCase.setName(testCaseName);
    if (testCaseTime != null) {
      testCase.setTime(String.valueOf(testCaseTime / 1000.0));
    }
    FailureDocument.Failure failure = testCase.addNewFailure();
    failure.setType(failureMessages);
    failure.setMessage(failureMessages);
    // The concatenated step HTML becomes the text content of the failure element.
    failure.setStringValue(messageBody);
    // A failed case raises both counters, so tests always counts passed and failed cases together.
    counter.incrementFailures();
    counter.incrementTests();
  }

  private void addPassedTestCase(final Testsuite testsuite, final String testCaseName, final Long testCaseTime, final TestSuiteCounter counter) {
    Testcase testCase = testsuite.addNewTestcase();
    testCase.setName(testCaseName);
    if (testCaseTime != null) {
      testCase.setTime(String.valueOf(testCaseTime / 1000.0));
    }
    counter.incrementTests();
  }

  /**
   * Mutable holder used because the forEach lambda in addTestSuite cannot update local int
   * variables, which must be effectively final.
   */
  class TestSuiteCounter {
    int tests = 0;
    int failures = 0;

    void incrementTests() {
      tests++;
    }

    void incrementFailures() {
      failures++;
    }

    int getTests() {
      return tests;
    }

    int getFailures() {
      return failures;
    }
  }
}
