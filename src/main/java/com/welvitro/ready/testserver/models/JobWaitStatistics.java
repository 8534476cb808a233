/*
 * Holds a time window (from, to) and two wait-time figures as a mutable bean that Jackson (JSON
 * and XML) and JAXB map to the same element names, with JobWaitStatistics as the root element.
 * Each field can be set through a chained method that returns this or through a plain setter, and
 * both write the same field, so the last call wins. Every field starts as null, and equals,
 * hashCode and toString all read the same four fields.
 */
package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Maximum and average wait time
 **/
@Schema(description = "Maximum and average wait time")
@XmlRootElement(name = "JobWaitStatistics")
@XmlAccessorType(XmlAccessType.FIELD)
@JacksonXmlRootElement(localName = "JobWaitStatistics")

public class JobWaitStatistics {

  /**
   * Null until set; the JSON, Jackson XML and JAXB annotations all use the name "from", so
   * renaming the field alone does not change the wire format.
   */
  @JsonProperty("from")
  @JacksonXmlProperty(localName = "from")
  @XmlElement(name = "from")
  private OffsetDateTime from = null;

  @JsonProperty("to")
  @JacksonXmlProperty(localName = "to")
  @XmlElement(name = "to")
  private OffsetDateTime to = null;

  /**
   * Boxed Long so that an absent value stays null instead of defaulting to 0; callers must check
   * for null before unboxing.
   */
  @JsonProperty("maxWaitTime")
  @JacksonXmlProperty(localName = "maxWaitTime")
  @XmlElement(name = "maxWaitTime")
  private Long maxWaitTime = null;

  @JsonProperty("avgWaitTime")
  @JacksonXmlProperty(localName = "avgWaitTime")
  @XmlElement(name = "avgWaitTime")
  private Long avgWaitTime = null;


  /**
   * time since we need statics from.
   **/
  public JobWaitStatistics from(OffsetDateTime from) {
    // Stores the reference as given and returns this, so calls chain, for example new
    // JobWaitStatistics().from(a).to(b).maxWaitTime(500L).
    this.from = from;
    return this;
  }


  @Schema(description = "time since we need statics from.")
  public OffsetDateTime getFrom() {
    return from;
  }
  public void setFrom(OffsetDateTime from) {
    this.from = from;
  }


  /**
   * time till we need statics.
   **/
  public JobWaitStatistics to(OffsetDateTime to) {
    this.to = to;
    return this;
  }


  @Schema(description = "time till we need statics.")
  public OffsetDateTime getTo() {
    return to;
  }
  public void setTo(OffsetDateTime to) {
    this.to = to;
  }


  /**
   * time in millis
   **/
  public JobWaitStatistics maxWaitTime(Long maxWaitTime) {
    this.maxWaitTime = maxWaitTime;
    return this;
  }


  @Schema(description = "time in millis")
  public Long getMaxWaitTime() {
    return maxWaitTime;
  }
  public void setMaxWaitTime(Long maxWaitTime) {
    this.maxWaitTime = maxWaitTime;
  }


  /**
   * time in millis
   **/
  public JobWaitStatistics avgWaitTime(Long avgWaitTime) {
    this.avgWaitTime = avgWaitTime;
    return this;
  }


  @Schema(description = "time in millis")
  public Long getAvgWaitTime() {
    return avgWaitTime;
  }
  public void setAvgWaitTime(Long avgWaitTime) {
    this.avgWaitTime = avgWaitTime;
  }



  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof means an instance of a subclass is never
    // equal to a JobWaitStatistics.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JobWaitStatistics jobWaitStatistics = (JobWaitStatistics) o;
    // Objects.equals treats two nulls as equal, so two fresh instances with no fields set compare
    // equal.
    return Objects.equals(this.from, jobWaitStatistics.from) &&
        Objects.equals(this.to, jobWaitStatistics.to) &&
        Objects.equals(this.maxWaitTime, jobWaitStatistics.maxWaitTime) &&
        Objects.equals(this.avgWaitTime, jobWaitStatistics.avgWaitTime);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(from, to, maxWaitTime, avgWaitTime);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class JobWaitStatistics {\n");

    sb.append("    from: ").append(toIndentedString(from)).append("\n");
    sb.append("    to: ").append(toIndentedString(to)).append("\n");
    sb.append("    maxWaitTime: ").append(toIndentedString(maxWaitTime)).append("\n");
    sb.append("    avgWaitTime: ").append(toIndentedString(avgWaitTime)).append("\n");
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
