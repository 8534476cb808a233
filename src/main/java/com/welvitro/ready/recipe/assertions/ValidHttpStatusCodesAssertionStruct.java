package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.security.assertion.ValidHttpStatusCodesAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Passes when the response status is one of the codes.
 */
public class ValidHttpStatusCodesAssertionStruct extends AssertionStruct<ValidHttpStatusCodesAssertion> {
    public int[] validStatusCodes;

    @JsonCreator
    public ValidHttpStatusCodesAssertionStruct(@JsonProperty("name") String name, @JsonProperty("validStatusCodes") int[] validStatusCodes) {
        super("Valid HTTP Status Codes", name);
        this.validStatusCodes = validStatusCodes;
    }

    @Override
    void configureAssertion(ValidHttpStatusCodesAssertion assertion) {
        assertion.setCodes(codes(validStatusCodes));
    }

    static String codes(int[] codes) {
        return Arrays.stream(codes).mapToObj(String::valueOf).collect(Collectors.joining(","));
    }
}
