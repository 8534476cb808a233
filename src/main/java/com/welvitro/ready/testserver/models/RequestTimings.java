/*
 * Carries six optional timing figures for a single request as a mutable bean, serialized under the
 * same names by Jackson JSON, Jackson XML and JAXB with RequestTimings as the root element. Each
 * figure has a chained setter that returns this, plus a plain getter and setter pair that write
 * the same field. Every field starts null, and equals, hashCode and toString walk all six fields
 * in the same order, so adding a field means updating all three.
 */
package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Detailed timings of a request within a TestStep.
 **/
@Schema(description = "Timings for a request withing a test step")

@XmlRootElement(name = "RequestTimings")
@XmlAccessorType(XmlAccessType.FIELD)
@JacksonXmlRootElement(localName = "RequestTimings")
public class RequestTimings {

  /**
   * Null means the figure was not supplied, which a boxed Long keeps distinct from a reading of 0
   * ms.
   */
  @JsonProperty("readTime")
  @JacksonXmlProperty(localName = "readTime")
  @XmlElement(name = "readTime")
  private Long readTime = null;

  @JsonProperty("totalRequestTime")
  @JacksonXmlProperty(localName = "totalRequestTime")
  @XmlElement(name = "totalRequestTime")
  private Long totalRequestTime = null;

  @JsonProperty("connectionTime")
  @JacksonXmlProperty(localName = "connectionTime")
  @XmlElement(name = "connectionTime")
  private Long connectionTime = null;

  /**
   * connectionTime and connectTime are separate fields with separate wire names; nothing here
   * derives one from the other or checks that either is below totalRequestTime.
   */
  @JsonProperty("timeToFirstByte")
  @JacksonXmlProperty(localName = "timeToFirstByte")
  @XmlElement(name = "timeToFirstByte")
  private Long timeToFirstByte = null;

  @JsonProperty("connectTime")
  @JacksonXmlProperty(localName = "connectTime")
  @XmlElement(name = "connectTime")
  private Long connectTime = null;

  /**
   * Unlike the other fields this marks a point in time rather than a duration; the class does not
   * fix its epoch or unit, it only stores the number given.
   */
  @JsonProperty("timeStamp")
  @JacksonXmlProperty(localName = "timeStamp")
  @XmlElement(name = "timeStamp")
  private Long timeStamp = null;


  /**
   * Response read time (ms) for a http request.
   **/
  public RequestTimings readTime(Long readTime) {
    // Chained form of setReadTime: stores the value and returns this, so several timings can be
    // set in one expression such as new RequestTimings().readTime(12L).totalRequestTime(40L).
    this.readTime = readTime;
    return this;
  }

  @Schema(description = "Response read time (ms) for a http request.")
  public Long getReadTime() {
    return readTime;
  }
  public void setReadTime(Long readTime) {
    this.readTime = readTime;
  }


  /**
   * Total time (ms) taken by http request.
   **/
  public RequestTimings totalRequestTime(Long totalRequestTime) {
    this.totalRequestTime = totalRequestTime;
    return this;
  }

  @Schema(description = "Total time (ms) taken by http request.")
  public Long getTotalRequestTime() {
    return totalRequestTime;
  }
  public void setTotalRequestTime(Long totalRequestTime) {
    this.totalRequestTime = totalRequestTime;
  }


  /**
   * Connection creation time (ms).
   **/
  public RequestTimings connectionTime(Long connectionTime) {
    this.connectionTime = connectionTime;
    return this;
  }

  @Schema(description = "Connection creation time (ms).")
  public Long getConnectionTime() {
    return connectionTime;
  }
  public void setConnectionTime(Long connectionTime) {
    this.connectionTime = connectionTime;
  }


  /**
   * Time taken (ms) to receive first byte.
   **/
  public RequestTimings timeToFirstByte(Long timeToFirstByte) {
    this.timeToFirstByte = timeToFirstByte;
    return this;
  }

  @Schema(description = "Time taken (ms) to receive first byte.")
  public Long getTimeToFirstByte() {
    return timeToFirstByte;
  }
  public void setTimeToFirstByte(Long timeToFirstByte) {
    this.timeToFirstByte = timeToFirstByte;
  }


  /**
   * Time taken (ms) to connect
   **/
  public RequestTimings connectTime(Long connectTime) {
    this.connectTime = connectTime;
    return this;
  }

  @Schema(description = "Time taken (ms) to connect")
  public Long getConnectTime() {
    return connectTime;
  }
  public void setConnectTime(Long connectTime) {
    this.connectTime = connectTime;
  }


  /**
   * Time when request started
   **/
  public RequestTimings timeStamp(Long timeStamp) {
    this.timeStamp = timeStamp;
    return this;
  }

  @Schema(description = "Time when request started")
  public Long getTimeStamp() {
    return timeStamp;
  }
  public void setTimeStamp(Long timeStamp) {
    this.timeStamp = timeStamp;
  }



  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same runtime class, so a subclass instance never equals a RequestTimings
    // even with identical values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RequestTimings requestTimings = (RequestTimings) o;
    // Null-safe field-by-field comparison: both null counts as equal, while one null and one set
    // does not.
    return Objects.equals(this.readTime, requestTimings.readTime) &&
        Objects.equals(this.totalRequestTime, requestTimings.totalRequestTime) &&
        Objects.equals(this.connectionTime, requestTimings.connectionTime) &&
        Objects.equals(this.timeToFirstByte, requestTimings.timeToFirstByte) &&
        Objects.equals(this.connectTime, requestTimings.connectTime) &&
        Objects.equals(this.timeStamp, requestTimings.timeStamp);
  }

  @Override
  public int hashCode() {
    // Uses the same six fields as equals, in the same order, so equal objects always hash alike.
    return Objects.hash(readTime, totalRequestTime, connectionTime, timeToFirstByte, connectTime, timeStamp);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class RequestTimings {\n");

    // toIndentedString prints a missing value as the text null, so an unset readTime appears as "
    // readTime: null".
    sb.append("    readTime: ").append(toIndentedString(readTime)).append("\n");
    sb.append("    totalRequestTime: ").append(toIndentedString(totalRequestTime)).append("\n");
    sb.append("    connectionTime: ").append(toIndentedString(connectionTime)).append("\n");
    sb.append("    timeToFirstByte: ").append(toIndentedString(timeToFirstByte)).append("\n");
    sb.append("    connectTime: ").append(toIndentedString(connectTime)).append("\n");
    sb.append("    timeStamp: ").append(toIndentedString(timeStamp)).append("\n");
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
    // Indents every line after the first by four more spaces, so a value whose toString spans
    // lines nests under its label; for "a\nb" the result is "a\n    b". Single-line values such as
    // a Long come back unchanged.
    return o.toString().replace("\n", "\n    ");
  }

}
