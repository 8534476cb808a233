/*
 * Holds the result of one test step as a mutable bean that Jackson (JSON and XML) and JAXB
 * serialize through its annotated fields. Callers fill it with fluent methods that return this, or
 * with get/set pairs, and build the messages and securityScans lists one item at a time through
 * add methods that create the list on first use. AssertionStatusEnum maps wire strings to
 * constants and resolves unknown text to null. equals and hashCode cover all ten fields, while
 * toString prints a subset through toIndentedString, which indents nested text.
 */
package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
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
 * Data structure to retrieve the report of the test steps of a test case.
 */
@Schema(description = "Data structure for test step results in the report.")
@XmlRootElement( name = "TestStepResultReport")
@XmlAccessorType( XmlAccessType.FIELD)
@JacksonXmlRootElement( localName = "TestStepResultReport")
public class TestStepResultReport {
  /**
   * Each field repeats its name for Jackson JSON, Jackson XML and JAXB, so a rename must touch
   * every annotation to keep the formats in step.
   */
  @JsonProperty("testStepName")
  @JacksonXmlProperty( localName = "testStepName")
  @XmlElement( name="testStepName")
  private String testStepName = null;

  @JsonProperty("testStepType")
  @JacksonXmlProperty( localName = "testStepType")
  @XmlElement( name="testStepType")
  private String testStepType = null;

  /**
   * Boxed Long so a missing time stays null; the schema text gives the unit as milliseconds.
   */
  @JsonProperty("totalTestStepTime")
  @JacksonXmlProperty( localName = "totalTestStepTime")
  @XmlElement( name="totalTestStepTime")
  private Long totalTestStepTime = null;

  /**
   * Specifies if the assertions failed or succeeded.
   */
  public enum AssertionStatusEnum {
    /**
     * Each constant's wire string matches its name, so getValue output and Enum.name() are the
     * same for every constant today.
     */
    UNKNOWN("UNKNOWN"),
    PASS("PASS"),
    FAIL("FAIL"),
    CANCELED("CANCELED");

    /**
     * Assigned only in the constructor; getValue, toString and fromValue read it.
     */
    private String value;

    AssertionStatusEnum(String value) {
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

    /**
     * Used by Jackson on input: scans values() in order with a case-sensitive match, so "FAIL"
     * gives FAIL while "fail", an empty string or null gives null.
     */
    @JsonCreator
    public static AssertionStatusEnum fromValue(String text) {
      for (AssertionStatusEnum b : AssertionStatusEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      // Returning null instead of throwing lets a document with an unknown assertion status still
      // deserialize, leaving assertionStatus null.
      return null;
    }
  }

  @JsonProperty("assertionStatus")
  @JacksonXmlProperty( localName = "assertionStatus")
  @XmlElement( name="assertionStatus")
  private AssertionStatusEnum assertionStatus = null;

  @JsonProperty("requestTimings")
  @JacksonXmlProperty( localName = "requestTimings")
  @XmlElement( name="requestTimings")
  private RequestTimings requestTimings = null;

  @JsonProperty("transactionId")
  @JacksonXmlProperty( localName = "transactionId")
  @XmlElement( name="transactionId")
  private String transactionId = null;

  @JsonProperty("transaction")
  @JacksonXmlProperty( localName = "transaction")
  @XmlElement( name="transaction")
  private String transaction = null;

  /**
   * Stays null until a list is assigned or addMessagesItem runs; readers of getMessages must
   * therefore handle null as well as an empty list.
   */
  @JsonProperty("messages")
  @XmlElement( name="messages")
  private List<String> messages = null;

  /**
   * Only the fluent method assigns this list outside deserialization; it still counts in equals
   * and hashCode.
   */
  @JsonProperty("passedAssertions")
  @JacksonXmlProperty(localName = "passedAssertions")
  @XmlElement(name = "passedAssertions")
  private List<String> passedAssertions = null;

  /**
   * Null until the first addSecurityScansItem call or deserialization supplies it.
   */
  @JsonProperty("securityScans")
  @JacksonXmlProperty(localName = "securityScans")
  @XmlElement(name = "securityScans")
  private List<SecurityScan> securityScans = null;

  /**
   * Keeps the caller's list reference, not a copy, so later changes to that list show up in this
   * report.
   */
  public TestStepResultReport passedAssertions(List<String> passedAssertions) {
    this.passedAssertions = passedAssertions;
    return this;
  }

  /**
   * Creates an ArrayList on the first call, so callers need no prior setup; later calls append in
   * call order, and duplicates or null items are stored as given.
   */
  public TestStepResultReport addSecurityScansItem(SecurityScan securityScansItem) {
    if (this.securityScans == null) {
      this.securityScans = new ArrayList<>();
    }
    this.securityScans.add(securityScansItem);
    return this;
  }

  /**
   * Returns the stored list itself, so changes made by the caller alter this report, and the
   * result is null if nothing was ever added.
   */
  public List<SecurityScan> getSecurityScans() {
    return securityScans;
  }

  /**
   * Fluent setter: assigns and returns this so calls chain, for example new
   * TestStepResultReport().testStepName("s").assertionStatus(AssertionStatusEnum.PASS).
   */
  public TestStepResultReport testStepName(String testStepName) {
    this.testStepName = testStepName;
    return this;
  }

   /**
   * The name of the test step
   * @return testStepName
  **/
  @Schema(description = "The name of the test step")
  public String getTestStepName() {
    return testStepName;
  }

  public void setTestStepName(String testStepName) {
    this.testStepName = testStepName;
  }

  public TestStepResultReport testStepType(String testStepType) {
    this.testStepType = testStepType;
    return this;
  }

   /**
   * The type of the test step
   * @return testStepType
  **/
  @Schema(description = "The type of the test step")
  public String getTestStepType() {
    return testStepType;
  }

  public void setTestStepType(String testStepType) {
    this.testStepType = testStepType;
  }

  public TestStepResultReport totalTestStepTime(Long totalTestStepTime) {
    this.totalTestStepTime = totalTestStepTime;
    return this;
  }

   /**
   * Time taken (ms) to run the test step.
   * @return totalTestStepTime
  **/
  @Schema(description = "Time taken (ms) to run the test step.")
  public Long getTotalTestStepTime() {
    return totalTestStepTime;
  }

  public void setTotalTestStepTime(Long totalTestStepTime) {
    this.totalTestStepTime = totalTestStepTime;
  }

  public TestStepResultReport assertionStatus(AssertionStatusEnum assertionStatus) {
    this.assertionStatus = assertionStatus;
    return this;
  }

   /**
   * Specifies if the assertions failed or succeeded.
   * @return assertionStatus
  **/
  @Schema(description = "Specifies if the assertions failed or succeeded.")
  public AssertionStatusEnum getAssertionStatus() {
    return assertionStatus;
  }

  public void setAssertionStatus(AssertionStatusEnum assertionStatus) {
    this.assertionStatus = assertionStatus;
  }

  public TestStepResultReport requestTimings(RequestTimings requestTimings) {
    this.requestTimings = requestTimings;
    return this;
  }

   /**
   * Get requestTimings
   * @return requestTimings
  **/
  @Schema(description = "")
  public RequestTimings getRequestTimings() {
    return requestTimings;
  }

  public void setRequestTimings(RequestTimings requestTimings) {
    this.requestTimings = requestTimings;
  }

  public TestStepResultReport transactionId(String transactionId) {
    this.transactionId = transactionId;
    return this;
  }

   /**
   * The transaction id to identify a particular test job of a test step.
   * @return transactionId
  **/
  @Schema(description = "The transaction id to identify a particular test job of a test step.")
  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public TestStepResultReport transaction(String transaction) {
    this.transaction = transaction;
    return this;
  }

   /**
   * The path to the transaction
   * @return transaction
  **/
  @Schema(description = "The path to the transaction")
  public String getTransaction() {
    return transaction;
  }

  public void setTransaction(String transaction) {
    this.transaction = transaction;
  }

  /**
   * Stores the caller's list as is; a following addMessagesItem then appends into that same list,
   * and throws UnsupportedOperationException if that list is unmodifiable.
   */
  public TestStepResultReport messages(List<String> messages) {
    this.messages = messages;
    return this;
  }

  /**
   * Lazily creates an ArrayList when messages is null, then appends; this is the only path that
   * starts an empty list without the caller supplying one.
   */
  public TestStepResultReport addMessagesItem(String messagesItem) {
    if (this.messages == null) {
      this.messages = new ArrayList<>();
    }
    this.messages.add(messagesItem);
    return this;
  }

   /**
   * Error messages returned by the assertions.
   * @return messages
  **/
  @Schema(description = "Error messages returned by the assertions.")
  public List<String> getMessages() {
    return messages;
  }

  public void setMessages(List<String> messages) {
    this.messages = messages;
  }


  /**
   * getClass comparison means subclass instances never compare equal to this class, whatever their
   * field values.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TestStepResultReport testStepResultReport = (TestStepResultReport) o;
    // All ten fields take part, and lists compare element by element in order, so the same
    // messages in a different order make two reports unequal.
    return Objects.equals(this.testStepName, testStepResultReport.testStepName) &&
        Objects.equals(this.testStepType, testStepResultReport.testStepType) &&
        Objects.equals(this.totalTestStepTime, testStepResultReport.totalTestStepTime) &&
        Objects.equals(this.assertionStatus, testStepResultReport.assertionStatus) &&
        Objects.equals(this.requestTimings, testStepResultReport.requestTimings) &&
        Objects.equals(this.transactionId, testStepResultReport.transactionId) &&
        Objects.equals(this.transaction, testStepResultReport.transaction) &&
        Objects.equals(this.messages, testStepResultReport.messages) &&
        Objects.equals(this.passedAssertions, testStepResultReport.passedAssertions) &&
        Objects.equals(this.securityScans, testStepResultReport.securityScans);
  }

  /**
   * Uses the same ten fields as equals so equal reports hash alike; add any new field to both
   * methods.
   */
  @Override
  public int hashCode() {
    return Objects.hash(testStepName, testStepType, totalTestStepTime, assertionStatus, requestTimings, transactionId, transaction, messages, passedAssertions, securityScans);
  }


  /**
   * Prints eight fields; passedAssertions and securityScans appear in equals but not here, so
   * identical text does not imply equal reports.
   */
  @Override
  public java.lang.String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TestStepResultReport {\n");
    
    sb.append("    testStepName: ").append(toIndentedString(testStepName)).append("\n");
    sb.append("    testStepType: ").append(toIndentedString(testStepType)).append("\n");
    sb.append("    totalTestStepTime: ").append(toIndentedString(totalTestStepTime)).append("\n");
    sb.append("    assertionStatus: ").append(toIndentedString(assertionStatus)).append("\n");
    sb.append("    requestTimings: ").append(toIndentedString(requestTimings)).append("\n");
    sb.append("    transactionId: ").append(toIndentedString(transactionId)).append("\n");
    sb.append("    transaction: ").append(toIndentedString(transaction)).append("\n");
    // A list prints in its bracketed form, for example [a, b], and toIndentedString indents any
    // line breaks inside the messages.
    sb.append("    messages: ").append(toIndentedString(messages)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    // Null fields print as the word null, so unset values stay visible in the text.
    if (o == null) {
      return "null";
    }
    // Pushes every line after the first four spaces right, so a nested object's block nests under
    // its field label; "x\ny" becomes "x\n    y".
    return o.toString().replace("\n", "\n    ");
  }
}
