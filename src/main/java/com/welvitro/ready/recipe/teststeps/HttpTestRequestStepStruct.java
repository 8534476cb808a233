package com.welvitro.ready.recipe.teststeps;

import com.welvitro.ready.recipe.assertions.AssertionStruct;
import java.util.Map;

/**
 * A step that sends an HTTP request to its URI and lets its assertions judge the response.
 */
public class HttpTestRequestStepStruct extends TestStepStruct {
    public String method;
    public String URI;
    public String requestBody;
    public String mediaType;
    public Map<String, String> headers;
    public AssertionStruct[] assertions;
    public String clientCertificateFileName;
    public String clientCertificatePassword;
}
