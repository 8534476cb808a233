package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A TestEngine user as the API shows it.
 */
public class User {

  @JsonProperty("userName")
  private String userName = null;

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }
}
