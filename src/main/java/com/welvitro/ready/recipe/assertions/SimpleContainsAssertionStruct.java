package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Passes when the response contains the token.
 */
public class SimpleContainsAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {
    public String token;
    public boolean ignoreCase;
    public boolean useRegexp;

    @JsonCreator
    public SimpleContainsAssertionStruct(@JsonProperty("name") String name, @JsonProperty("token") String token, @JsonProperty("ignoreCase") boolean ignoreCase, @JsonProperty("useRegexp") boolean useRegexp) {
        super("Contains", name);
        this.token = token;
        this.ignoreCase = ignoreCase;
        this.useRegexp = useRegexp;
    }

    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {
        configure(assertion, "token", token, "ignoreCase", ignoreCase, "useRegEx", useRegexp);
    }
}
