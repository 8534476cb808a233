/*
 * Holds an assertion of any type not listed in AssertionTypeResolver, together with its free-form
 * configuration map. Construction rejects types unknown to TestAssertionRegistry, and the
 * configuration is later handed to the created assertion only when it is a plugin-provided one.
 */
package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.plugins.recipe.PluginProvidedAssertion;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class PluginAssertionStruct extends AssertionStruct {
    public Map<String, Object> configuration;

    @JsonCreator
    public PluginAssertionStruct(@JsonProperty("type") String type, @JsonProperty("name") String name,
                           @JsonProperty("configuration") Map<String, Object> configuration) {
        super(type, name);
        this.configuration = configuration;
        // This check runs while the struct is built from JSON, so an unknown name makes the read
        // fail with IllegalArgumentException.
        if (TestAssertionRegistry.getInstance().getAssertionTypeForName(type) == null) {
            throw new IllegalArgumentException(String.format("Invalid assertion type: %s. Please make sure plugin is installed if it is plugin provided assertion.", type));
        }
    }

    @Override
    void configureAssertion(final WsdlMessageAssertion assertion) {
        final String assertionLabel = assertion.getLabel();

        // The label must equal the type exactly; on a mismatch, or for an assertion that is not a
        // PluginProvidedAssertion, the map is dropped silently.
        if (assertionLabel.equals(type)) {
            if (assertion instanceof PluginProvidedAssertion) {
                ((PluginProvidedAssertion) assertion).configureAssertion(configuration);
            }
        }
    }
}
