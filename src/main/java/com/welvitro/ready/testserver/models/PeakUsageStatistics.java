package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;

/**
 * The highest queued and running job counts of one period, with the licence limit then.
 */
public class PeakUsageStatistics extends UsageStatistics {

  @JsonProperty("maxConcurrentJobs")
  private int maxConcurrentJobs;

  @JsonProperty("from")
  private OffsetDateTime from;

  @JsonProperty("to")
  private OffsetDateTime to;

  public PeakUsageStatistics maxConcurrentJobs(int maxConcurrentJobs) {
    this.maxConcurrentJobs = maxConcurrentJobs;
    return this;
  }

  public int getMaxConcurrentJobs() {
    return maxConcurrentJobs;
  }

  public PeakUsageStatistics from(OffsetDateTime from) {
    this.from = from;
    return this;
  }

  public OffsetDateTime getFrom() {
    return from;
  }

  public PeakUsageStatistics to(OffsetDateTime to) {
    this.to = to;
    return this;
  }
}
