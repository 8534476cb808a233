package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;

/**
 * The installed TestEngine licence as the API shows it.
 */
public class LicenseDetails {

  @JsonProperty("licensedModule")
  private String licensedModule;

  @JsonProperty("userName")
  private String userName;

  @JsonProperty("organization")
  private String organization;

  @JsonProperty("startDate")
  private OffsetDateTime startDate;

  @JsonProperty("expireDate")
  private OffsetDateTime expireDate;

  @JsonProperty("licenseId")
  private String licenseId;

  @JsonProperty("professional")
  private Boolean professional;

  @JsonProperty("fixed")
  private Boolean fixed;

  @JsonProperty("expired")
  private Boolean expired;

  @JsonProperty("trial")
  private Boolean trial;

  @JsonProperty("maxConcurrentJobs")
  private Integer maxConcurrentJobs;

  @JsonProperty("active")
  private Boolean active;

  public LicenseDetails licensedModule(String licensedModule) {
    this.licensedModule = licensedModule;
    return this;
  }

  public LicenseDetails userName(String userName) {
    this.userName = userName;
    return this;
  }

  public LicenseDetails organization(String organization) {
    this.organization = organization;
    return this;
  }

  public LicenseDetails startDate(OffsetDateTime startDate) {
    this.startDate = startDate;
    return this;
  }

  public LicenseDetails expireDate(OffsetDateTime expireDate) {
    this.expireDate = expireDate;
    return this;
  }

  public LicenseDetails licenseId(String licenseId) {
    this.licenseId = licenseId;
    return this;
  }

  public LicenseDetails professional(Boolean professional) {
    this.professional = professional;
    return this;
  }

  public LicenseDetails fixed(Boolean fixed) {
    this.fixed = fixed;
    return this;
  }

  public LicenseDetails expired(Boolean expired) {
    this.expired = expired;
    return this;
  }

  public LicenseDetails trial(Boolean trial) {
    this.trial = trial;
    return this;
  }

  public LicenseDetails maxConcurrentJobs(Integer maxConcurrentJobs) {
    this.maxConcurrentJobs = maxConcurrentJobs;
    return this;
  }

  public LicenseDetails active(Boolean active) {
    this.active = active;
    return this;
  }

  public Boolean isActive() {
    return active;
  }
}
