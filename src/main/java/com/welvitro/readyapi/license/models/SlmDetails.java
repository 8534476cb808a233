package com.welvitro.readyapi.license.models;

/**
 * The state of the server's license server connection.
 */
public class SlmDetails {
    public enum PingStatusEnum {
        OK,
        NOT_OK
    }
}
