package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;

/**
 * Queued and running job counts of one period.
 */
public class JobCountStatistics extends UsageStatistics {

  @JsonProperty("from")
  private OffsetDateTime from;

  @JsonProperty("to")
  private OffsetDateTime to;

  public JobCountStatistics from(OffsetDateTime from) {
    this.from = from;
    return this;
  }

  public JobCountStatistics to(OffsetDateTime to) {
    this.to = to;
    return this;
  }

  public OffsetDateTime getFrom() {
    return from;
  }
}
