package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An API token of a user.
 */
public class Token {

  @JsonProperty("token")
  private String token;

  public Token token(String token) {
    this.token = token;
    return this;
  }

  public String getToken() {
    return token;
  }
}
