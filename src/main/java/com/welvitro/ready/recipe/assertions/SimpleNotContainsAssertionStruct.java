package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Passes when the response does not contain the token.
 */
public class SimpleNotContainsAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {
    public String token;
    public boolean ignoreCase;
    public boolean useRegexp;

    @JsonCreator
    public SimpleNotContainsAssertionStruct(@JsonProperty("name") String name, @JsonProperty("token") String token, @JsonProperty("ignoreCase") boolean ignoreCase, @JsonProperty("useRegexp") boolean useRegexp) {
        super("Not Contains", name);
        this.token = token;
        this.ignoreCase = ignoreCase;
        this.useRegexp = useRegexp;
    }

    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {
        configure(assertion, "token", token, "ignoreCase", ignoreCase, "useRegEx", useRegexp);
    }
}
