/*
 * Holds server settings meant to be changed at run time: a retention count in days plus two string
 * lists naming permitted connect targets and file paths. The object is a plain mutable bean mapped
 * by Jackson JSON, Jackson XML and JAXB. The lists have chained replace methods, add methods that
 * create the list on first use, and getters that hand out the stored list itself. equals and
 * hashCode compare all three fields, including list contents and order.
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
 * Settings of the server.
 **/
@Schema(description = "Settings for the server that can be updated while the server is running")

@XmlRootElement(name = "ServerSettings")
@XmlAccessorType(XmlAccessType.FIELD)
@JacksonXmlRootElement(localName = "ServerSettings")
public class ServerSettings {

  /**
   * Null means no value was given; nothing here checks the range, so 0 or a negative count is
   * stored as is.
   */
  @JsonProperty("numberOfDaysToKeep")
  @JacksonXmlProperty(localName = "numberOfDaysToKeep")
  @XmlElement(name = "numberOfDaysToKeep")
  private Integer numberOfDaysToKeep = null;

  /**
   * Starts null rather than empty, so a reader must tell a missing list apart from an empty one;
   * the add method below creates the list lazily.
   */
  @JsonProperty("allowedConnectTargets")
  @XmlElement(name = "allowedConnectTargets")
  private List<String> allowedConnectTargets = null;

  @JsonProperty("allowedFilePaths")
  @XmlElement(name = "allowedFilePaths")
  private List<String> allowedFilePaths = null;


  /**
   * The number of days records will be kept when ´DELETE /testjobs´ is called without the ´before´ parameter.
   **/
  public ServerSettings numberOfDaysToKeep(Integer numberOfDaysToKeep) {
    this.numberOfDaysToKeep = numberOfDaysToKeep;
    return this;
  }


  @Schema(description = "The number of days records will be kept when ´DELETE /testjobs´ is called without the ´before´ parameter.")
  public Integer getNumberOfDaysToKeep() {
    return numberOfDaysToKeep;
  }
  public void setNumberOfDaysToKeep(Integer numberOfDaysToKeep) {
    this.numberOfDaysToKeep = numberOfDaysToKeep;
  }


  /**
   * External targets that the tests are allowed to connect to.
   **/
  public ServerSettings allowedConnectTargets(List<String> allowedConnectTargets) {
    // Keeps the caller's list reference, not a copy, so later changes the caller makes to that
    // list show up here.
    this.allowedConnectTargets = allowedConnectTargets;
    return this;
  }

  public ServerSettings addAllowedConnectTargetsItem(String allowedConnectTargetsItem) {
    // Creates an ArrayList on the first add, so new
    // ServerSettings().addAllowedConnectTargetsItem("x") yields a one-element list instead of
    // throwing on the null field. Duplicates and null items are appended without checks.
    if (this.allowedConnectTargets == null) {
      this.allowedConnectTargets = new ArrayList<String>();
    }
    this.allowedConnectTargets.add(allowedConnectTargetsItem);
    return this;
  }


  @Schema(description = "External targets that the tests are allowed to connect to.")
  public List<String> getAllowedConnectTargets() {
    // Returns the stored list itself; adding to it changes these settings, and the result is null
    // when nothing was set.
    return allowedConnectTargets;
  }
  public void setAllowedConnectTargets(List<String> allowedConnectTargets) {
    this.allowedConnectTargets = allowedConnectTargets;
  }


  /**
   * Paths that the tests are allowed to read from/write to.
   **/
  public ServerSettings allowedFilePaths(List<String> allowedFilePaths) {
    this.allowedFilePaths = allowedFilePaths;
    return this;
  }

  /**
   * Same lazy creation as for connect targets: the first call makes an ArrayList, and later calls
   * append in call order.
   */
  public ServerSettings addAllowedFilePathsItem(String allowedFilePathsItem) {
    if (this.allowedFilePaths == null) {
      this.allowedFilePaths = new ArrayList<String>();
    }
    this.allowedFilePaths.add(allowedFilePathsItem);
    return this;
  }


  @Schema(description = "Paths that the tests are allowed to read from/write to.")
  public List<String> getAllowedFilePaths() {
    return allowedFilePaths;
  }
  public void setAllowedFilePaths(List<String> allowedFilePaths) {
    this.allowedFilePaths = allowedFilePaths;
  }



  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ServerSettings serverSettings = (ServerSettings) o;
    // List equality compares elements in order, so the same paths in a different order make two
    // settings unequal; a null list and an empty list also differ.
    return Objects.equals(this.numberOfDaysToKeep, serverSettings.numberOfDaysToKeep) &&
        Objects.equals(this.allowedConnectTargets, serverSettings.allowedConnectTargets) &&
        Objects.equals(this.allowedFilePaths, serverSettings.allowedFilePaths);
  }

  @Override
  public int hashCode() {
    return Objects.hash(numberOfDaysToKeep, allowedConnectTargets, allowedFilePaths);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ServerSettings {\n");

    sb.append("    numberOfDaysToKeep: ").append(toIndentedString(numberOfDaysToKeep)).append("\n");
    sb.append("    allowedConnectTargets: ").append(toIndentedString(allowedConnectTargets)).append("\n");
    sb.append("    allowedFilePaths: ").append(toIndentedString(allowedFilePaths)).append("\n");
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
