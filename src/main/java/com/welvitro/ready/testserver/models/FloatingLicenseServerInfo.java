package com.welvitro.ready.testserver.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Address of a floating licence server.
 */
public class FloatingLicenseServerInfo {

  @JsonProperty("host")
  private String host;

  @JsonProperty("port")
  private Integer port;

  public FloatingLicenseServerInfo host(String host) {
    this.host = host;
    return this;
  }

  public String getHost() {
    return host;
  }

  public FloatingLicenseServerInfo port(Integer port) {
    this.port = port;
    return this;
  }

  public Integer getPort() {
    return port;
  }
}
