package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Passes when the response is no SOAP fault.
 */
public class NotSoapFaultAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {

    @JsonCreator
    public NotSoapFaultAssertionStruct(@JsonProperty("name") String name) {
        super("Not SOAP Fault", name);
    }

    /**
     * Nothing to configure beyond its name.
     */
    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {}
}
