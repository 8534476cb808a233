package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * What a test job was asked to run: the suite, case or security test names and the tags.
 */
public class ExecutionParameters {

  @JsonProperty("testSuiteName")
  private String testSuiteName = null;

  @JsonProperty("testCaseName")
  private String testCaseName = null;

  @JsonProperty("securityTestName")
  private String securityTestName = null;

  @JsonProperty("tags")
  private List<String> tags = null;

  public String getTestSuiteName() {
    return testSuiteName;
  }

  public void setTestSuiteName(String testSuiteName) {
    this.testSuiteName = testSuiteName;
  }

  public String getTestCaseName() {
    return testCaseName;
  }

  public void setTestCaseName(String testCaseName) {
    this.testCaseName = testCaseName;
  }

  public String getSecurityTestName() {
    return securityTestName;
  }

  public void setSecurityTestName(String securityTestName) {
    this.securityTestName = securityTestName;
  }

  public ExecutionParameters addTagsItem(String tagsItem) {
    if (this.tags == null) {
      this.tags = new ArrayList<>();
    }
    this.tags.add(tagsItem);
    return this;
  }

  public List<String> getTags() {
    return tags;
  }
}
