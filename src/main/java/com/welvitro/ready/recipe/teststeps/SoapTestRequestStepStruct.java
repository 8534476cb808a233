package com.welvitro.ready.recipe.teststeps;

/**
 * A SOAP request step ("SOAP Request"): the request body is its envelope.
 */
public class SoapTestRequestStepStruct extends HttpTestRequestStepStruct {
}
