package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Passes when the response is a SOAP fault.
 */
public class SoapFaultAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {

    @JsonCreator
    public SoapFaultAssertionStruct(@JsonProperty("name") String name) {
        super("SOAP Fault", name);
    }

    /**
     * Nothing to configure beyond its name.
     */
    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {}
}
