package com.welvitro.ready.recipe.teststeps;

/**
 * A mock response step ("SOAPMockResponse"): answers one request on the port and path of this machine.
 */
public class SoapMockResponseStepStruct extends TestStepStruct {
    public int port;
    public String path;
    public String responseBody;
}
