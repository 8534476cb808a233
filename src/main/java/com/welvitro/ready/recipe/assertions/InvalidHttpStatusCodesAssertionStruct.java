package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Fails when the response status is one of the codes.
 */
public class InvalidHttpStatusCodesAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {
    public int[] invalidStatusCodes;

    @JsonCreator
    public InvalidHttpStatusCodesAssertionStruct(@JsonProperty("name") String name, @JsonProperty("invalidStatusCodes") int[] invalidStatusCodes) {
        super("Invalid HTTP Status Codes", name);
        this.invalidStatusCodes = invalidStatusCodes;
    }

    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {
        configure(assertion, "codes", ValidHttpStatusCodesAssertionStruct.codes(invalidStatusCodes));
    }
}
