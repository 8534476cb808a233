package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A file that a project needs and that the job did not bring.
 */
public class UnresolvedDependency {

  @JsonProperty("fileName")
  private String fileName = null;

  @JsonProperty("message")
  private String message = null;

  public UnresolvedDependency fileName(String fileName) {
    this.fileName = fileName;
    return this;
  }

  public String getFileName() {
    return fileName;
  }

  public UnresolvedDependency message(String message) {
    this.message = message;
    return this;
  }
}
