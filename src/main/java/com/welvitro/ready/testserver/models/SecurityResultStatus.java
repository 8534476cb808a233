package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Outcome of a security scan or of one of its requests.
 */
public enum SecurityResultStatus {
  INITIALIZED("INITIALIZED"),
  UNKNOWN("UNKNOWN"),
  OK("OK"),
  FAIL("FAIL"),
  WARNINGS("WARNINGS"),
  CANCELED("CANCELED"),
  SKIPPED("SKIPPED");

  private final String value;

  SecurityResultStatus(String value) {
    this.value = value;
  }

  @JsonValue
  public String getValue() {
    return value;
  }

  /**
   * Null for a text that names no status.
   */
  @JsonCreator
  public static SecurityResultStatus fromValue(String text) {
    for (SecurityResultStatus status : values()) {
      if (status.value.equalsIgnoreCase(text)) {
        return status;
      }
    }
    return null;
  }
}
