/*
 * Reads a JDBC Status assertion from JSON, where only a name is given; the type is fixed to "JDBC
 * Status", the same string AssertionTypeResolver maps back to this class.
 */
package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.assertions.jdbc.JdbcStatusAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;

@ApiModel(value = "JdbcStatusAssertion", description = "Validates that the JDBC statement of the target test step was successfully executed. Applicable to JDBC test steps only.")
public class JdbcStatusAssertionStruct extends AssertionStruct<JdbcStatusAssertion> {
    @JsonCreator
    public JdbcStatusAssertionStruct(@JsonProperty("name") String name) {
        super("JDBC Status", name);
    }

    /**
     * The assertion has no settings to apply.
     */
    @Override
    void configureAssertion(JdbcStatusAssertion assertion) {}
}
