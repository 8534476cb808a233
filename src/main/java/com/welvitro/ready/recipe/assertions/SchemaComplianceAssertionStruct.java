package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Passes when the response complies with the schema of its definition.
 */
public class SchemaComplianceAssertionStruct extends AssertionStruct<WsdlMessageAssertion> {

    @JsonCreator
    public SchemaComplianceAssertionStruct(@JsonProperty("name") String name) {
        super("Schema Compliance", name);
    }

    /**
     * Nothing to configure beyond its name.
     */
    @Override
    void configureAssertion(WsdlMessageAssertion assertion) {}
}
