package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request that a security scan sent: its outcome, messages, changed parameters and timings.
 */
public class SecurityScanRequestResults {

  @JsonProperty("status")
  private SecurityResultStatus status = null;

  @JsonProperty("transactionId")
  private String transactionId = null;

  @JsonProperty("transaction")
  private String transaction = null;

  @JsonProperty("messages")
  private List<String> messages = null;

  @JsonProperty("changedParams")
  private Map<String, String> changedParams = null;

  @JsonProperty("requestTimings")
  private RequestTimings requestTimings = null;

  public SecurityScanRequestResults status(SecurityResultStatus status) {
    this.status = status;
    return this;
  }

  public SecurityResultStatus getStatus() {
    return status;
  }

  public SecurityScanRequestResults transactionId(String transactionId) {
    this.transactionId = transactionId;
    return this;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public SecurityScanRequestResults transaction(String transaction) {
    this.transaction = transaction;
    return this;
  }

  public SecurityScanRequestResults addMessagesItem(String messagesItem) {
    if (this.messages == null) {
      this.messages = new ArrayList<>();
    }
    this.messages.add(messagesItem);
    return this;
  }

  public List<String> getMessages() {
    return messages;
  }

  public SecurityScanRequestResults putChangedParamsItem(String key, String changedParamsItem) {
    if (this.changedParams == null) {
      this.changedParams = new HashMap<>();
    }
    this.changedParams.put(key, changedParamsItem);
    return this;
  }

  public RequestTimings getRequestTimings() {
    return requestTimings;
  }

  public void setRequestTimings(RequestTimings requestTimings) {
    this.requestTimings = requestTimings;
  }
}
