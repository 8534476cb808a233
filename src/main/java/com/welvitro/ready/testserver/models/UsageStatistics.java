package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Number of queued and running test jobs.
 */
public class UsageStatistics {

  @JsonProperty("queued")
  private int queued;

  @JsonProperty("running")
  private int running;

  public UsageStatistics queued(int queued) {
    this.queued = queued;
    return this;
  }

  public int getQueued() {
    return queued;
  }

  public UsageStatistics running(int running) {
    this.running = running;
    return this;
  }

  public int getRunning() {
    return running;
  }
}
