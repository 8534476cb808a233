package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.assertions.basic.ResponseSLAAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;

/**
 * Fails when the response takes longer than maxResponseTime milliseconds.
 */
public class ResponseSLAAssertionStruct extends AssertionStruct<ResponseSLAAssertion> {
    public int maxResponseTime;

    @JsonCreator
    public ResponseSLAAssertionStruct(@JsonProperty("name") String name, @JsonProperty("maxResponseTime") int maxResponseTime) {
        super("Response SLA", name);
        this.maxResponseTime = maxResponseTime;
    }

    @Override
    String getAssertionType() {
        return WsdlMessageAssertion.RESPONSE_SLA;
    }

    @Override
    void configureAssertion(ResponseSLAAssertion assertion) {
        assertion.setSLA(String.valueOf(maxResponseTime));
    }
}
