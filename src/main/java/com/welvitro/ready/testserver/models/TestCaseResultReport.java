/*
 * Models the result report of one test case: its name, total run time, a string-to-string property
 * map and an ordered list of per-step TestStepResultReport objects. Jackson JSON, Jackson XML and
 * JAXB map it with TestCaseResultReport as the root element. The step list starts as an empty
 * ArrayList while the map starts null and is created on its first put, so the two add paths behave
 * differently on a fresh object. equals, hashCode and toString all cover the same four fields,
 * nesting each step's own output.
 */
package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Test case test result report.
 **/
@Schema(description = "Data structure for the test results report of the test case test job.")

@XmlRootElement(name = "TestCaseResultReport")
@XmlAccessorType(XmlAccessType.FIELD)
@JacksonXmlRootElement(localName = "TestCaseResultReport")
public class TestCaseResultReport {

  @JsonProperty("testCaseName")
  @JacksonXmlProperty(localName = "testCaseName")
  @XmlElement(name = "testCaseName")
  private String testCaseName = null;

  @JsonProperty("totalTestCaseTime")
  @JacksonXmlProperty(localName = "totalTestCaseTime")
  @XmlElement(name = "totalTestCaseTime")
  private Long totalTestCaseTime = null;

  /**
   * Null until a map is assigned or putPropertiesItem runs; a null map and an empty map are not
   * equal under equals.
   */
  @JsonProperty("properties")
  @XmlElement(name = "properties")
  private Map<String, String> properties = null;

  /**
   * Created eagerly so that addTestStepResultReportsItem can append on a fresh instance without a
   * null check.
   */
  @JsonProperty("testStepResultReports")
  @XmlElement(name = "testStepResultReports")
  private List<TestStepResultReport> testStepResultReports = new ArrayList<TestStepResultReport>();


  /**
   * The name of the test case the report is for.
   **/
  public TestCaseResultReport testCaseName(String testCaseName) {
    this.testCaseName = testCaseName;
    return this;
  }

  @Schema(description = "The name of the test case the report is for.")
  public String getTestCaseName() {
    return testCaseName;
  }
  public void setTestCaseName(String testCaseName) {
    this.testCaseName = testCaseName;
  }


  /**
   * Time taken (ms) to run the test case.
   **/
  public TestCaseResultReport totalTestCaseTime(Long totalTestCaseTime) {
    this.totalTestCaseTime = totalTestCaseTime;
    return this;
  }

  @Schema(description = "Time taken (ms) to run the test case.")
  public Long getTotalTestCaseTime() {
    return totalTestCaseTime;
  }
  public void setTotalTestCaseTime(Long totalTestCaseTime) {
    this.totalTestCaseTime = totalTestCaseTime;
  }


  public TestCaseResultReport properties(Map<String, String> properties) {
    this.properties = properties;
    return this;
  }

  public TestCaseResultReport putPropertiesItem(String key, String propertiesItem) {
    // Lazily creates a HashMap on the first put; a repeated key replaces the earlier value, and
    // the map keeps no insertion order.
    if (this.properties == null) {
      this.properties = new HashMap<String, String>();
    }
    this.properties.put(key, propertiesItem);
    return this;
  }


  @Schema(description = "")
  public Map<String, String> getProperties() {
    return properties;
  }
  public void setProperties(Map<String, String> properties) {
    this.properties = properties;
  }


  /**
   * The array of test step result reports.
   **/
  public TestCaseResultReport testStepResultReports(List<TestStepResultReport> testStepResultReports) {
    // Stores the given list by reference and returns this for chaining; the initial empty list is
    // dropped.
    this.testStepResultReports = testStepResultReports;
    return this;
  }

  public TestCaseResultReport addTestStepResultReportsItem(TestStepResultReport testStepResultReportsItem) {
    // No lazy creation here: after the list has been replaced with null through
    // testStepResultReports(null) or setTestStepResultReports(null), this add throws
    // NullPointerException.
    this.testStepResultReports.add(testStepResultReportsItem);
    return this;
  }


  /**
   * Marked required in the schema; the getter returns the live list, so callers appending to it
   * change this report.
   */
  @Schema(required = true, description = "The array of test step result reports.")
  public List<TestStepResultReport> getTestStepResultReports() {
    return testStepResultReports;
  }
  public void setTestStepResultReports(List<TestStepResultReport> testStepResultReports) {
    this.testStepResultReports = testStepResultReports;
  }



  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TestCaseResultReport testCaseResultReport = (TestCaseResultReport) o;
    // Step reports compare element by element in list order, relying on
    // TestStepResultReport.equals for each pair.
    return Objects.equals(this.testCaseName, testCaseResultReport.testCaseName) &&
        Objects.equals(this.totalTestCaseTime, testCaseResultReport.totalTestCaseTime) &&
        Objects.equals(this.properties, testCaseResultReport.properties) &&
        Objects.equals(this.testStepResultReports, testCaseResultReport.testStepResultReports);
  }

  @Override
  public int hashCode() {
    return Objects.hash(testCaseName, totalTestCaseTime, properties, testStepResultReports);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TestCaseResultReport {\n");

    sb.append("    testCaseName: ").append(toIndentedString(testCaseName)).append("\n");
    sb.append("    totalTestCaseTime: ").append(toIndentedString(totalTestCaseTime)).append("\n");
    sb.append("    properties: ").append(toIndentedString(properties)).append("\n");
    // For the default ArrayList, toString joins each step report's own multi-line text in
    // brackets, and toIndentedString shifts every line after the first by four spaces so nested
    // reports stay indented under this label.
    sb.append("    testStepResultReports: ").append(toIndentedString(testStepResultReports)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
