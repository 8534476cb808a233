package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One security scan run on a test step, with the results of its requests.
 */
public class SecurityScan {

  @JsonProperty("checkType")
  private String checkType = null;

  @JsonProperty("status")
  private SecurityResultStatus status = null;

  @JsonProperty("totalSecurityScanTime")
  private Long totalSecurityScanTime = null;

  @JsonProperty("securityScanRequestResults")
  private List<SecurityScanRequestResults> securityScanRequestResults = null;

  public SecurityScan checkType(String checkType) {
    this.checkType = checkType;
    return this;
  }

  public String getCheckType() {
    return checkType;
  }

  public SecurityScan status(SecurityResultStatus status) {
    this.status = status;
    return this;
  }

  public SecurityResultStatus getStatus() {
    return status;
  }

  public SecurityScan totalSecurityScanTime(Long totalSecurityScanTime) {
    this.totalSecurityScanTime = totalSecurityScanTime;
    return this;
  }

  public Long getTotalSecurityScanTime() {
    return totalSecurityScanTime;
  }

  public SecurityScan addSecurityScanRequestResultsItem(SecurityScanRequestResults securityScanRequestResultsItem) {
    if (this.securityScanRequestResults == null) {
      this.securityScanRequestResults = new ArrayList<>();
    }
    this.securityScanRequestResults.add(securityScanRequestResultsItem);
    return this;
  }

  public List<SecurityScanRequestResults> getSecurityScanRequestResults() {
    return securityScanRequestResults;
  }
}
