/*
 * Holds one test job's summary as a mutable bean that Jackson (JSON and XML) and JAXB read and
 * write through its annotated fields. Each property has a fluent method that sets it and returns
 * this for chaining, and most also have a get/set pair; jobType and priorityJob are set only
 * through their fluent methods or by deserialization. The two nested enums map wire strings to
 * constants, and StatusEnum resolves unknown text to null. equals and hashCode compare all eleven
 * fields, while toString builds an indented text form through toIndentedString.
 */
package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Data structure to retrieve test job summary.
 */
@Schema(description = "Data structure for test job summary.")
@XmlRootElement( name = "TestJobSummary")
@XmlAccessorType( XmlAccessType.FIELD)
@JacksonXmlRootElement( localName = "TestJobSummary")
public class TestJobSummary {
  /**
   * Each field repeats its name for Jackson JSON, Jackson XML and JAXB, so a rename must change
   * all three annotations or the formats will disagree on the element name.
   */
  @JsonProperty("userName")
  @JacksonXmlProperty( localName = "userName")
  @XmlElement( name="userName")
  private String userName = null;

  @JsonProperty("projectName")
  @JacksonXmlProperty( localName = "projectName")
  @XmlElement( name="projectName")
  private String projectName = null;

  /**
   * Current test job status. If the assertion fail, the test is also FAILED.
   */
  public enum StatusEnum {
    /**
     * Each constant's wire string equals its name, so the JSON value and Enum.name() currently
     * match; a constant whose string differs from its name would only round-trip through getValue
     * and fromValue.
     */
    QUEUED("QUEUED"),
    RUNNING("RUNNING"),
    CANCELED("CANCELED"),
    FINISHED("FINISHED"),
    FAILED("FAILED");

    /**
     * Set once by the constructor; getValue, toString and fromValue all read this field rather
     * than name().
     */
    private String value;

    StatusEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    @JsonCreator
    public static StatusEnum fromValue(String text) {
      for (StatusEnum b : StatusEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      // No match yields null rather than an exception, so an unrecognized status in input leaves
      // the status field null instead of failing the whole parse.
      return null;
    }
  }

  /**
   * Null until set or read from input; it is also null after deserializing a string that fromValue
   * does not recognize.
   */
  @JsonProperty("status")
  @JacksonXmlProperty( localName = "status")
  @XmlElement( name="status")
  private StatusEnum status = null;

  /**
   * Boxed Long so that an absent value stays null instead of defaulting to 0; the schema text
   * gives its unit as milliseconds.
   */
  @JsonProperty("totalTime")
  @JacksonXmlProperty( localName = "totalTime")
  @XmlElement( name="totalTime")
  private Long totalTime = null;

  @JsonProperty("startTime")
  @JacksonXmlProperty( localName = "startTime")
  @XmlElement( name="startTime")
  private Long startTime = null;

  @JsonProperty("submitTime")
  @JacksonXmlProperty( localName = "submitTime")
  @XmlElement( name="submitTime")
  private Long submitTime = null;

  @JsonProperty("queueTime")
  @JacksonXmlProperty( localName = "queueTime")
  @XmlElement( name="queueTime")
  private Long queueTime = null;

  @JsonProperty("testjobId")
  @JacksonXmlProperty( localName = "testjobId")
  @XmlElement( name="testjobId")
  private String testjobId = null;

  @JsonProperty("executionParameters")
  @JacksonXmlProperty( localName = "executionParameters")
  @XmlElement( name="executionParameters")
  private ExecutionParameters executionParameters = null;

  /**
   * Fluent setter: assigns and returns this, so calls chain, for example new
   * TestJobSummary().userName("u").projectName("p").status(StatusEnum.QUEUED).
   */
  public TestJobSummary userName(String userName) {
    this.userName = userName;
    return this;
  }

   /**
   * The name of the user who made the test job request.
   * @return userName
  **/
  @Schema(description = "The name of the user who made the test job request.")
  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public TestJobSummary projectName(String projectName) {
    this.projectName = projectName;
    return this;
  }

   /**
   * The name of the executed project.
   * @return projectName
  **/
  @Schema(description = "The name of the executed project.")
  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  public TestJobSummary status(StatusEnum status) {
    this.status = status;
    return this;
  }

   /**
   * Current test job status. If the assertion fail, the test is also FAILED.
   * @return status
  **/
  @Schema(description = "Current test job status. If the assertion fail, the test is also FAILED.")
  public StatusEnum getStatus() {
    return status;
  }

  public void setStatus(StatusEnum status) {
    this.status = status;
  }

  public TestJobSummary totalTime(Long totalTime) {
    this.totalTime = totalTime;
    return this;
  }

   /**
   * Time taken (ms) to run the test job.
   * @return totalTime
  **/
  @Schema(description = "Time taken (ms) to run the test job.")
  public Long getTotalTime() {
    return totalTime;
  }

  public void setTotalTime(Long totalTime) {
    this.totalTime = totalTime;
  }

  public TestJobSummary startTime(Long startTime) {
    this.startTime = startTime;
    return this;
  }

   /**
   * The timestamp of the test job start.
   * @return startTime
  **/
  @Schema(description = "The timestamp of the test job start.")
  public Long getStartTime() {
    return startTime;
  }

  public void setStartTime(Long startTime) {
    this.startTime = startTime;
  }

  public TestJobSummary submitTime(Long submitTime) {
    this.submitTime = submitTime;
    return this;
  }

   /**
   * The timestamp of when the test job was submitted.
   * @return submitTime
  **/
  @Schema(description = "The timestamp of when the test job was submitted.")
  public Long getSubmitTime() {
    return submitTime;
  }

  public void setSubmitTime(Long submitTime) {
    this.submitTime = submitTime;
  }

  public TestJobSummary queueTime(Long queueTime) {
    this.queueTime = queueTime;
    return this;
  }

   /**
   * Time spent in QUEUED state before starting.
   * @return queueTime
  **/
  @Schema(description = "Time spent in QUEUED state before starting.")
  public Long getQueueTime() {
    return queueTime;
  }

  public void setQueueTime(Long queueTime) {
    this.queueTime = queueTime;
  }

  public TestJobSummary testjobId(String testjobId) {
    this.testjobId = testjobId;
    return this;
  }

   /**
   * The identifier of the test run.
   * @return testjobId
  **/
  @Schema(description = "The identifier of the test run.")
  public String getTestjobId() {
    return testjobId;
  }

  public void setTestjobId(String testjobId) {
    this.testjobId = testjobId;
  }

  /**
   * What the job runs: the whole project, one suite, one case or one security test.
   */
  public enum JobTypeEnum {
    PROJECT, TEST_SUITE, TEST_CASE, SECURITY_TEST
  }

  @JsonProperty("jobType")
  @JacksonXmlProperty( localName = "jobType")
  @XmlElement( name="jobType")
  private JobTypeEnum jobType = null;

  /**
   * Boxed Boolean, so null means not set and is distinct from false; no getter or setter exists,
   * so only the fluent method or field-level deserialization assigns it.
   */
  @JsonProperty("priorityJob")
  @JacksonXmlProperty( localName = "priorityJob")
  @XmlElement( name="priorityJob")
  private Boolean priorityJob = null;

  /**
   * With no plain setter, Jackson fills jobType directly through the annotated private field when
   * reading input.
   */
  public TestJobSummary jobType(JobTypeEnum jobType) {
    this.jobType = jobType;
    return this;
  }

  public JobTypeEnum getJobType() {
    return jobType;
  }

  public TestJobSummary priorityJob(Boolean priorityJob) {
    this.priorityJob = priorityJob;
    return this;
  }

  public TestJobSummary executionParameters(ExecutionParameters executionParameters) {
    this.executionParameters = executionParameters;
    return this;
  }

   /**
   * Get executionParameters
   * @return executionParameters
  **/
  @Schema(description = "")
  public ExecutionParameters getExecutionParameters() {
    return executionParameters;
  }

  public void setExecutionParameters(ExecutionParameters executionParameters) {
    this.executionParameters = executionParameters;
  }


  /**
   * getClass comparison means an instance of a subclass never equals a TestJobSummary, even with
   * the same field values.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TestJobSummary testJobSummary = (TestJobSummary) o;
    // Objects.equals treats two nulls as equal, so two freshly built, empty summaries compare
    // equal.
    return Objects.equals(this.userName, testJobSummary.userName) &&
        Objects.equals(this.projectName, testJobSummary.projectName) &&
        Objects.equals(this.status, testJobSummary.status) &&
        Objects.equals(this.totalTime, testJobSummary.totalTime) &&
        Objects.equals(this.startTime, testJobSummary.startTime) &&
        Objects.equals(this.submitTime, testJobSummary.submitTime) &&
        Objects.equals(this.queueTime, testJobSummary.queueTime) &&
        Objects.equals(this.testjobId, testJobSummary.testjobId) &&
        Objects.equals(this.executionParameters, testJobSummary.executionParameters) &&
        Objects.equals(this.jobType, testJobSummary.jobType) &&
        Objects.equals(this.priorityJob, testJobSummary.priorityJob);
  }

  /**
   * Hashes the same eleven fields that equals compares, which keeps equal objects at equal hash
   * codes; any field added to one method must be added to the other.
   */
  @Override
  public int hashCode() {
    return Objects.hash(userName, projectName, status, totalTime, startTime, submitTime, queueTime, testjobId, executionParameters, jobType, priorityJob);
  }


  /**
   * Prints nine fields; jobType and priorityJob are left out, so two summaries with identical text
   * can still be unequal.
   */
  @Override
  public java.lang.String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TestJobSummary {\n");
    
    sb.append("    userName: ").append(toIndentedString(userName)).append("\n");
    sb.append("    projectName: ").append(toIndentedString(projectName)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    totalTime: ").append(toIndentedString(totalTime)).append("\n");
    sb.append("    startTime: ").append(toIndentedString(startTime)).append("\n");
    sb.append("    submitTime: ").append(toIndentedString(submitTime)).append("\n");
    sb.append("    queueTime: ").append(toIndentedString(queueTime)).append("\n");
    sb.append("    testjobId: ").append(toIndentedString(testjobId)).append("\n");
    sb.append("    executionParameters: ").append(toIndentedString(executionParameters)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    // A null field prints as the literal text null, so an unset value is visible in the output.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so a nested object's multi-line toString
    // sits one level deeper; for example "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }
}
