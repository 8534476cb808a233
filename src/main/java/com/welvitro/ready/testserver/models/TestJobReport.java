package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A test job's summary with the results of its suites, and a message when it could not run.
 */
public class TestJobReport extends TestJobSummary {

  @JsonProperty("testSuiteResultReports")
  private List<TestSuiteResultReport> testSuiteResultReports = null;

  @JsonProperty("message")
  private String message = null;

  public TestJobReport addTestSuiteResultReportsItem(TestSuiteResultReport testSuiteResultReportsItem) {
    if (this.testSuiteResultReports == null) {
      this.testSuiteResultReports = new ArrayList<>();
    }
    this.testSuiteResultReports.add(testSuiteResultReportsItem);
    return this;
  }

  public List<TestSuiteResultReport> getTestSuiteResultReports() {
    return testSuiteResultReports;
  }

  public void setTestSuiteResultReports(List<TestSuiteResultReport> testSuiteResultReports) {
    this.testSuiteResultReports = testSuiteResultReports;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
