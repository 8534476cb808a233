package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Fails when the JDBC statement runs longer than the timeout.
 */
public class JdbcTimeoutAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {
    public String timeout;

    @JsonCreator
    public JdbcTimeoutAssertionStruct(@JsonProperty("name") String name, @JsonProperty("timeout") String timeout) {
        super("JDBC Timeout", name);
        this.timeout = timeout;
    }

    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {
        configure(assertion, "queryTimeout", timeout);
    }
}
