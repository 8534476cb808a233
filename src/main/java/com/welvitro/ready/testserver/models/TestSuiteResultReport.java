/*
 * Holds one test suite's result: its name, total time and the ordered list of test case reports,
 * serialized by Jackson (JSON and XML) and JAXB through annotated fields. Unlike the other list
 * fields here, the case list starts as an empty ArrayList, so addTestCaseResultReportsItem works
 * on a new instance. equals, hashCode and toString all cover the same three fields.
 */
package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Test suite test job results.
 */
@Schema(description = "Results of a test suite test job.")
@XmlRootElement( name = "TestSuiteResultReport")
@XmlAccessorType( XmlAccessType.FIELD)
@JacksonXmlRootElement( localName = "TestSuiteResultReport")
public class TestSuiteResultReport {
  @JsonProperty("testSuiteName")
  @JacksonXmlProperty( localName = "testSuiteName")
  @XmlElement( name="testSuiteName")
  private String testSuiteName = null;

  @JsonProperty("totalTestSuiteTime")
  @JacksonXmlProperty( localName = "totalTestSuiteTime")
  @XmlElement( name="totalTestSuiteTime")
  private Long totalTestSuiteTime = null;

  /**
   * Starts empty rather than null; assigning null through the setter or fluent method makes a
   * later addTestCaseResultReportsItem throw NullPointerException.
   */
  @JsonProperty("testCaseResultReports")
  @XmlElement( name="testCaseResultReports")
  private List<TestCaseResultReport> testCaseResultReports = new ArrayList<TestCaseResultReport>();

  public TestSuiteResultReport testSuiteName(String testSuiteName) {
    this.testSuiteName = testSuiteName;
    return this;
  }

   /**
   * The test suite name.
   * @return testSuiteName
  **/
  @Schema(description = "The test suite name.")
  public String getTestSuiteName() {
    return testSuiteName;
  }

  public void setTestSuiteName(String testSuiteName) {
    this.testSuiteName = testSuiteName;
  }

  public TestSuiteResultReport totalTestSuiteTime(Long totalTestSuiteTime) {
    this.totalTestSuiteTime = totalTestSuiteTime;
    return this;
  }

   /**
   * Time taken (ms) to run the test suite.
   * @return totalTestSuiteTime
  **/
  @Schema(description = "Time taken (ms) to run the test suite.")
  public Long getTotalTestSuiteTime() {
    return totalTestSuiteTime;
  }

  public void setTotalTestSuiteTime(Long totalTestSuiteTime) {
    this.totalTestSuiteTime = totalTestSuiteTime;
  }

  /**
   * Stores the given list reference without copying, so the caller and this report share one list
   * afterward.
   */
  public TestSuiteResultReport testCaseResultReports(List<TestCaseResultReport> testCaseResultReports) {
    this.testCaseResultReports = testCaseResultReports;
    return this;
  }

  /**
   * Appends with no null check on the list, relying on the non-null initial value; items keep
   * insertion order.
   */
  public TestSuiteResultReport addTestCaseResultReportsItem(TestCaseResultReport testCaseResultReportsItem) {
    this.testCaseResultReports.add(testCaseResultReportsItem);
    return this;
  }

   /**
   * An array of test case test job results.
   * @return testCaseResultReports
  **/
  @Schema(required = true, description = "An array of test case test job results.")
  public List<TestCaseResultReport> getTestCaseResultReports() {
    return testCaseResultReports;
  }

  public void setTestCaseResultReports(List<TestCaseResultReport> testCaseResultReports) {
    this.testCaseResultReports = testCaseResultReports;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TestSuiteResultReport testSuiteResultReport = (TestSuiteResultReport) o;
    // Lists compare element by element in order, so the same case reports in another order make
    // two suites unequal; getClass also keeps subclasses from matching.
    return Objects.equals(this.testSuiteName, testSuiteResultReport.testSuiteName) &&
        Objects.equals(this.totalTestSuiteTime, testSuiteResultReport.totalTestSuiteTime) &&
        Objects.equals(this.testCaseResultReports, testSuiteResultReport.testCaseResultReports);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, keeping equal suites at equal hash codes.
    return Objects.hash(testSuiteName, totalTestSuiteTime, testCaseResultReports);
  }


  @Override
  public java.lang.String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TestSuiteResultReport {\n");
    
    sb.append("    testSuiteName: ").append(toIndentedString(testSuiteName)).append("\n");
    sb.append("    totalTestSuiteTime: ").append(toIndentedString(totalTestSuiteTime)).append("\n");
    // The list prints as [first, second] using each report's own toString, and toIndentedString
    // shifts their inner lines four spaces deeper.
    sb.append("    testCaseResultReports: ").append(toIndentedString(testCaseResultReports)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    // A null field prints as the literal word null.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
